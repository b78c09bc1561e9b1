// Stand-in for the DashBoard OGLML library: turns an element into Swing components, with the element's plain style
// attributes: "width" and "height" (the preferred size) and "border" (a line border's width).
package com.tallarix.common.oglml.elementfactories;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.w3c.dom.Element;

public abstract class AbstractElementFactory {

	public abstract Component[] getStyledElement(Element element, IStyledElementContext context) throws OGLMLException;

	protected void fixComponentStyle(Element element, IStyledElementContext context, JComponent component) {
		int width = intAttribute(element, "width", -1);
		int height = intAttribute(element, "height", -1);
		if (width > 0 && height > 0) {
			component.setPreferredSize(new Dimension(width, height));
		}
		int border = intAttribute(element, "border", 0);
		if (border > 0) {
			component.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, border));
		}
	}

	protected Component applyContainerAttributes(Element element, IStyledElementContext context, Component component) {
		if (element.hasAttribute("id")) {
			component.setName(element.getAttribute("id"));
		}
		return component;
	}

	private static int intAttribute(Element element, String name, int otherwise) {
		try {
			return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name).trim()) : otherwise;
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
