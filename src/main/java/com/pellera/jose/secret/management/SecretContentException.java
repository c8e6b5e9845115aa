/*
 * Checked exception raised when stored secret material cannot be turned into its typed form, such
 * as an RSA private key, keeping the underlying cause.
 */
package com.pellera.jose.secret.management;

public class SecretContentException extends Exception {

	private static final long serialVersionUID = 6098013429045252788L;

	public SecretContentException() {
		super();
	}
	
	public SecretContentException(String message) {
		super(message);
	}
	
	public SecretContentException(Throwable cause) {
		super(cause);
	}
	
	public SecretContentException(String message,Throwable cause) {
		super(message,cause);
	}
	
}
