package com.pellera.jose.common.util;

import java.util.Base64;

public class Base64Util {

	/**
	 * Standard Base64, as in PEM bodies, PKCS#8 key files and vault secrets.
	 */
	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Rejects the URL-safe characters '-' and '_'; JOSE parts need urlSafeDecode.
	 */
	public static byte[] decode(String b64Str) {
		return Base64.getDecoder().decode(b64Str);
	}

	/**
	 * Base64url without padding, as in JOSE headers and signatures.
	 */
	public static byte[] urlSafeDecode(String b64UrlStr) {
		// Accepts input with or without trailing padding.
		return Base64.getUrlDecoder().decode(b64UrlStr);
	}

}
