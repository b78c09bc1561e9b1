// Stand-in for the DashBoard OGLML library: the context an element is rendered in; it knows the values of the names
// that element attributes refer to as %name%.
package com.tallarix.common.oglml.context;

public interface IStyledElementContext {

	/** The value of a name, or null when the context has none. */
	String getValue(String name);
}
