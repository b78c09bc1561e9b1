// Stand-in for the DashBoard look-and-feel library: which platform DashBoard runs on.
package com.tallarix.common.lnf.rice.util.integration;

public class Platform {

	public static boolean isWin32() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}
}
