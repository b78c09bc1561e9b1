// Stand-in for the DashBoard gear library: a parameter, or array parameter, of String values.
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

import java.util.List;

public class ParamString extends Param<String> {

	protected ParamString(Device device, Param<?> root, List<String> path, String oid, Object tree) {
		super(device, root, path, oid, tree);
	}

	@Override
	protected Class<?> getKind() {
		return String.class;
	}
}
