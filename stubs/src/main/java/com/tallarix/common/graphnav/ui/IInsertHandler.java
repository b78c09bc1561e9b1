// Stand-in for the DashBoard graph navigator library: an editor entry that inserts an element.
package com.tallarix.common.graphnav.ui;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;

import javax.swing.Icon;

import org.w3c.dom.Element;

public interface IInsertHandler {

	boolean addAttributesToEditor(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent source);

	Icon getIcon();

	ToolbarCategories.Category getCategory();

	String getTypeDescription();

	boolean canInsert(ISelectionAcceptor target);

	Element createBaseTag(ISelectionAcceptor target);

	String getName();
}
