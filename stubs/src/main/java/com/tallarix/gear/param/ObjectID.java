// Stand-in for the DashBoard gear library: the dotted identifier of a parameter or command.
package com.tallarix.gear.param;

public class ObjectID {

	private final String strOID;

	public ObjectID(String strOID) {
		this.strOID = strOID;
	}

	public String getStrOID() {
		return strOID;
	}

	@Override
	public String toString() {
		return strOID;
	}
}
