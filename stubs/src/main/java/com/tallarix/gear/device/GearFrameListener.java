// Stand-in for the DashBoard gear library: hears of a frame's devices, status and closing.
package com.tallarix.gear.device;

public interface GearFrameListener {

	void statusChanged(GearFrame frame, int status, String message);

	void frameClosed(GearFrame frame, int closeReason);

	void deviceRemoved(GearFrame frame, Device device);

	void deviceAdded(GearFrame frame, Device device);
}
