// Stand-in for the DashBoard gear library: a frame holding devices by slot and telling its listeners of them.
package com.tallarix.gear.device;

import com.tallarix.common.connection.ConnectionSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GearFrame {

	private final Map<Integer, Device> devices = new ConcurrentSkipListMap<>();
	private final List<GearFrameListener> listeners = new CopyOnWriteArrayList<>();

	public GearFrame(ConnectionSettings settings) {
	}

	public abstract String getPrimaryIdentifier();

	public abstract String[] getSecondaryIdentifiers();

	public abstract boolean isOnline();

	public void addGearFrameListener(GearFrameListener listener) {
		listeners.add(listener);
	}

	public void addDevice(Device device) {
		Device old = devices.put(device.getSlot(), device);
		if (old != null && old != device) {
			listeners.forEach(l -> l.deviceRemoved(this, old));
		}
		listeners.forEach(l -> l.deviceAdded(this, device));
	}

	public void removeDevice(Device device) {
		if (devices.remove(device.getSlot(), device)) {
			listeners.forEach(l -> l.deviceRemoved(this, device));
		}
	}

	public Collection<Device> getDevices() {
		return new ArrayList<>(devices.values());
	}

	/** Closes every device, then tells the listeners that the frame closed. */
	public void closeGearFrame(int closeReason) {
		for (Device d : getDevices()) {
			d.close();
		}
		listeners.forEach(l -> l.frameClosed(this, closeReason));
	}

	protected void fireStatusChanged(int status, String message) {
		listeners.forEach(l -> l.statusChanged(this, status, message));
	}
}
