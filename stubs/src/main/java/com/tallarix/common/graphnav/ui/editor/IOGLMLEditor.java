// Stand-in for the DashBoard graph navigator library: the editor that shows an element's attribute editors.
package com.tallarix.common.graphnav.ui.editor;

public interface IOGLMLEditor {

	/** An editor for one attribute: its label, name, descriptor ("int:0:1000") and description. */
	void addAttributeEditor(String label, String attribute, String descriptor, String description);
}
