// Stand-in for the DashBoard gear library: a device's top-level parameters by OID.
package com.tallarix.gear.param;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ParamTable {

	private final Map<String, Param<?>> params = new ConcurrentHashMap<>();

	public void put(Param<?> p) {
		params.put(p.getOid().getStrOID(), p);
	}

	public Param<?> get(String oid) {
		return params.get(oid);
	}
}
