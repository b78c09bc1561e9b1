// Stand-in for the DashBoard graph navigator library: the attribute editors of one tag, handed to the editor for an element.
package com.tallarix.common.graphnav.ui.editor.tags;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;

public class GeneralTagEditor {

	public enum TextContentType { None, Text }

	private final String title;
	private final String tagName;
	private final String[] labels;
	private final String[] attributes;
	private final String[] descriptors;
	private final String[] descriptions;

	public GeneralTagEditor(String title, String tagName, String factoryName, String[] labels, String[] attributes,
			String[] descriptors, String[] descriptions, TextContentType textContentType) {
		this.title = title;
		this.tagName = tagName;
		this.labels = labels.clone();
		this.attributes = attributes.clone();
		this.descriptors = descriptors.clone();
		this.descriptions = descriptions.clone();
	}

	public String getTitle() {
		return title;
	}

	public String getTagName() {
		return tagName;
	}

	/** One attribute editor per attribute of the tag. */
	public boolean addAttributesToEditor(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent source) {
		for (int i = 0; i < attributes.length; i++) {
			editor.addAttributeEditor(labels[i], attributes[i], descriptors[i], descriptions[i]);
		}
		return true;
	}
}
