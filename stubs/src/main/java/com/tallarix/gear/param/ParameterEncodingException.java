// Stand-in for the DashBoard gear library: a value that does not fit a parameter's type.
package com.tallarix.gear.param;

public class ParameterEncodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterEncodingException() {
		super();
	}

	public ParameterEncodingException(String message) {
		super(message);
	}
}
