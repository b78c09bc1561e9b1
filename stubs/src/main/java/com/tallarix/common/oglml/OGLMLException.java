// Stand-in for the DashBoard OGLML library: an element that can't be rendered.
package com.tallarix.common.oglml;

public class OGLMLException extends Exception {

	private static final long serialVersionUID = 1L;

	public OGLMLException(String message) {
		super(message);
	}

	public OGLMLException(Throwable cause) {
		super(cause);
	}
}
