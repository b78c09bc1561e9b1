// Stand-in for the DashBoard OGLML library: resolves the %name% references in an attribute through the context.
package com.tallarix.common.oglml.utils;

import com.tallarix.common.oglml.context.IStyledElementContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicIDFixer {

	private static final Pattern REFERENCE = Pattern.compile("%([^%]+)%");

	public static String fix(String text, IStyledElementContext context) {
		if (text == null || context == null) {
			return text;
		}
		Matcher m = REFERENCE.matcher(text);
		StringBuilder fixed = new StringBuilder();
		while (m.find()) {
			String value = context.getValue(m.group(1));
			m.appendReplacement(fixed, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		return m.appendTail(fixed).toString();
	}
}
