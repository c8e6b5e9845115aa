/*
 * Checked exception whose four constructors pass an optional message and cause unchanged to
 * Exception, so callers must declare or catch it.
 */
package com.pellera.jose.secret.management.cyberark;

public class SecretVaultException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public SecretVaultException() {
		super();
	}

	public SecretVaultException(String arg0) {
		super(arg0);
	}

	public SecretVaultException(Throwable arg0) {
		super(arg0);
	}

	public SecretVaultException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
