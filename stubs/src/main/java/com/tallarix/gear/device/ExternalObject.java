// Stand-in for the DashBoard gear library: an object a device serves besides its parameters.
package com.tallarix.gear.device;

public class ExternalObject {
}
