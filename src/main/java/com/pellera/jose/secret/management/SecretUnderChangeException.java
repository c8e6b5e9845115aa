/*
 * Checked exception signalling that the vault reported the secret as being changed; SecretRequest
 * catches it to retry when retry properties are set.
 */
package com.pellera.jose.secret.management;

public class SecretUnderChangeException extends Exception {

	private static final long serialVersionUID = -959052679492244859L;

	public SecretUnderChangeException() {
		super();
	}
	
	public SecretUnderChangeException(String message) {
		super(message);
	}
	
	public SecretUnderChangeException(Throwable cause) {
		super(cause);
	}
	
	public SecretUnderChangeException(String message,Throwable cause) {
		super(message,cause);
	}
	
}
