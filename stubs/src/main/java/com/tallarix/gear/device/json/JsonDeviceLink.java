// Stand-in for the DashBoard gear library: builds a device's parameters from a JSON definition's payload.
package com.tallarix.gear.device.json;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Param;

import java.util.Map;

public class JsonDeviceLink {

	private static final JsonDeviceLink DEFAULT = new JsonDeviceLink();

	public static JsonDeviceLink getDefault() {
		return DEFAULT;
	}

	/** One parameter per top-level key of the payload, handed to the device. */
	public void intDevice(Device device, Map<String, Object> payload) {
		for (Map.Entry<String, Object> e : payload.entrySet()) {
			device.putParam(Param.create(device, e.getKey(), e.getValue()));
		}
	}
}
