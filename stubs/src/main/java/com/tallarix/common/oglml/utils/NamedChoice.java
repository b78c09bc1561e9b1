// Stand-in for the DashBoard OGLML library: a value with its display name.
package com.tallarix.common.oglml.utils;

public class NamedChoice {

	private final int value;
	private final String name;

	public NamedChoice(int value, String name) {
		this.value = value;
		this.name = name;
	}
}
