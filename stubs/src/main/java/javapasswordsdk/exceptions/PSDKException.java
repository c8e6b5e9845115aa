/*
 * Stand-in for CyberArk's Password SDK (javapasswordsdk), which no registry serves.
 * A request that the SDK can't serve.
 */
package javapasswordsdk.exceptions;

public class PSDKException extends Exception {

	private static final long serialVersionUID = 1L;

	public PSDKException(String message) {
		super(message);
	}

	public PSDKException(String message, Throwable cause) {
		super(message, cause);
	}
}
