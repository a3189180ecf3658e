package com.valbeza.io;

/**
 * A jar or its manifest could not be read.
 */
public class JarException extends Exception {

	public JarException() {
		super();
	}

	public JarException(String message) {
		super(message);
	}
}
