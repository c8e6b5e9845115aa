/*
 * Stand-in for the EncryptionEngine library (com.discoverfinancial.ecc), which no registry serves.
 * A secret that can't be decrypted.
 */
package com.discoverfinancial.ecc.config.util;

public class EncryptionException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
