package com.pellera.jose.secret.management;

/**
 * The kinds of secret a vault returns; the type code is the value of "secret.type".
 */
public enum SecretType {
	PASSWORD("password"),
	ASYMMETRIC_RSA_PRIVATE_KEY("rsa_private_key"),
	SYMMETRIC_AES_KEY("aes_key");

	private String typeCode;

	private SecretType(String typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * Returns the code that is compared with a vault's "secret.type".
	 */
	public String getTypeCode() {
		return typeCode;
	}
}
