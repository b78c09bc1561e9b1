// Stand-in for the DashBoard graph navigator library: the editor's insert handlers.
package com.tallarix.common.graphnav.ui.editor;

import com.tallarix.common.graphnav.ui.IInsertHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandardInsertHandlerRegistry {

	private static final StandardInsertHandlerRegistry DEFAULT = new StandardInsertHandlerRegistry();
	private final List<IInsertHandler> handlers = new CopyOnWriteArrayList<>();

	public static StandardInsertHandlerRegistry getDefault() {
		return DEFAULT;
	}

	public void addInsertHandler(IInsertHandler handler) {
		handlers.add(handler);
	}

	public List<IInsertHandler> getInsertHandlers() {
		return List.copyOf(handlers);
	}
}
