// Stand-in for the DashBoard OGLML library: how an element's attribute is described to editors ("int:MIN:MAX" for integers).
package com.tallarix.common.oglml;

public interface IAttributeDescriptor {

	String CLASS_INT = "int";
}
