// Stand-in for the DashBoard OGLML library: JSON text to maps, handed on to Jackson.
package com.tallarix.common.oglml.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class JsonParserUtils {

	private static final JsonParserUtils DEFAULT = new JsonParserUtils();
	private final ObjectMapper mapper = new ObjectMapper();

	public static JsonParserUtils getDefault() {
		return DEFAULT;
	}

	/** The JSON object as a map; whole numbers come back as Integer where they fit. */
	public Map<String, Object> jsonToMap(String text) throws IOException {
		return mapper.readValue(text, new TypeReference<Map<String, Object>>() { });
	}
}
