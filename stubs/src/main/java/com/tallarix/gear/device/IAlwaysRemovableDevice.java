// Stand-in for the DashBoard gear library: marks a device that may always be removed from its frame.
package com.tallarix.gear.device;

public interface IAlwaysRemovableDevice {
}
