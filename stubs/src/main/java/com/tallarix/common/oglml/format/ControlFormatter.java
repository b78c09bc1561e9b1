// Stand-in for the DashBoard OGLML library: parses the colours that control styles name.
package com.tallarix.common.oglml.format;

import java.awt.Color;

public class ControlFormatter {

	private static final ControlFormatter DEFAULT = new ControlFormatter();

	public static ControlFormatter getDefault() {
		return DEFAULT;
	}

	/** "#rrggbb" as a colour, or null when the text is no colour. */
	public Color parseColor(String text) {
		if (text == null || !text.matches("#[0-9a-fA-F]{6}")) {
			return null;
		}
		return new Color(Integer.parseInt(text.substring(1), 16));
	}
}
