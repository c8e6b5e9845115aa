/*
 * Stand-in for the EncryptionEngine library (com.discoverfinancial.ecc), which no registry serves.
 * Decrypts AES/ECB/PKCS5Padding with the hex key in system property ecc.encryption.key, so that
 * a secret is made with: printf %s SECRET | openssl enc -aes-128-ecb -K HEXKEY | base64
 */
package com.discoverfinancial.ecc.config.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class EncryptionEngine {

	public static final String KEY_PROPERTY = "ecc.encryption.key";

	public static byte[] decrypt(byte[] encrypted) throws EncryptionException {
		try {
			byte[] key = DatatypeConverter.parseHexBinary(System.getProperty(KEY_PROPERTY));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(encrypted);
		} catch (Exception e) {
			throw new EncryptionException("Can't decrypt with the key in " + KEY_PROPERTY, e);
		}
	}
}
