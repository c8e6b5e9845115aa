package com.pellera.jose.common.util;

/**
 * Thrown when a map can't be turned into JSON or JSON into a map.
 */
public class JsonParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the parser or writer failure as the cause.
	 */
	public JsonParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
