// Stand-in for the DashBoard gear library: a parameter, or array parameter, of Integer values.
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

import java.util.List;

public class ParamInt extends Param<Integer> {

	protected ParamInt(Device device, Param<?> root, List<String> path, String oid, Object tree) {
		super(device, root, path, oid, tree);
	}

	@Override
	protected Class<?> getKind() {
		return Integer.class;
	}
}
