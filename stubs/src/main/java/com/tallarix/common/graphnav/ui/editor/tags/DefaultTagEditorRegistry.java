// Stand-in for the DashBoard graph navigator library: the tag editors by tag name.
package com.tallarix.common.graphnav.ui.editor.tags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultTagEditorRegistry {

	private static final DefaultTagEditorRegistry DEFAULT = new DefaultTagEditorRegistry();
	private final Map<String, GeneralTagEditor> editors = new ConcurrentHashMap<>();

	public static DefaultTagEditorRegistry getDefault() {
		return DEFAULT;
	}

	public void registerEditorProvider(GeneralTagEditor editor) {
		editors.put(editor.getTagName(), editor);
	}

	public GeneralTagEditor getEditorProvider(String tagName) {
		return editors.get(tagName);
	}
}
