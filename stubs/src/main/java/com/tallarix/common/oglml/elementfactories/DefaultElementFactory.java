// Stand-in for the DashBoard OGLML library: the element factories by tag name.
package com.tallarix.common.oglml.elementfactories;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultElementFactory {

	private static final DefaultElementFactory DEFAULT = new DefaultElementFactory();
	private final Map<String, AbstractElementFactory> factories = new ConcurrentHashMap<>();

	public static DefaultElementFactory getDefault() {
		return DEFAULT;
	}

	public void setElementFactory(String tagName, AbstractElementFactory factory) {
		factories.put(tagName, factory);
	}

	/** Removes the factory of the tag only when it is the one given. */
	public void unsetElementFactory(String tagName, AbstractElementFactory factory) {
		factories.remove(tagName, factory);
	}

	public AbstractElementFactory getElementFactory(String tagName) {
		return factories.get(tagName);
	}
}
