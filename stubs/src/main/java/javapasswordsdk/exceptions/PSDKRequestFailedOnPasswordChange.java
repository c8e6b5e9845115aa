/*
 * Stand-in for CyberArk's Password SDK (javapasswordsdk), which no registry serves.
 * The matched account is under change and the request fails on change.
 */
package javapasswordsdk.exceptions;

public class PSDKRequestFailedOnPasswordChange extends PSDKException {

	private static final long serialVersionUID = 1L;

	public PSDKRequestFailedOnPasswordChange(String message) {
		super(message);
	}
}
