package com.pellera.jose.alg;

/**
 * JWE "alg" (Algorithm) Header Parameter Values
 */
public enum KeyEncryptAlgorithm {
    /**
     * RSAES-PKCS1-v1_5
     */
    RSA1_5("RSA1_5"),

    /**
     * RSAES OAEP Using Default Parameters
     */
    RSA_OAEP("RSA-OAEP"),

    /**
     * AES Key Wrap with default iv, 128 bit key
     */
    A128KW("A128KW"),

    /**
     * AES Key Wrap with default iv, 256 bit key
     */
    A256KW("A256KW"),

    /**
     * Elliptic Curve Diffie Hellman Ephemeral Static (without key wrapping),
     * Concat KDF, Direct Key Agreement
     */
    ECDH_ES("ECDH-ES"),


    /**
     * Elliptic Curve Diffie Hellman Ephemeral Static with AES Key Wrap,
     * 128 bit key
     */
    ECDH_ES_A128KW("ECDH-ES+A128KW"),


    /**
     * Elliptic Curve Diffie Hellman Ephemeral Static with AES Key Wrap,
     * 256 bit key
     */
    ECDH_ES_A256KW("ECDH-ES+A256KW"),


    /**
     * Direct Encryption
     */
    DIR("dir");


    private String name;


    /**
     * Creates a new key encryption algorithm.
     *
     * @param name The key encryption algorithm name.
     */
    KeyEncryptAlgorithm(final String name) {

        this.name = name;
    }


    /**
     * Gets the cipher name.
     *
     * @return The cipher name.
     */
    public String getName() {

        return name;
    }


}
