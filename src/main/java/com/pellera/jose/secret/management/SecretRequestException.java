/*
 * Checked exception for a secret request that cannot be completed, such as a null provider result
 * or exhausted retries.
 */
package com.pellera.jose.secret.management;

public class SecretRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecretRequestException() {
		super();
	}
	
	public SecretRequestException(String message) {
		super(message);
	}
	
	public SecretRequestException(Throwable cause) {
		super(cause);
	}
	
	public SecretRequestException(String message,Throwable cause) {
		super(message,cause);
	}
	
}
