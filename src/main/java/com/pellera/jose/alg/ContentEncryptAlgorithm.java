package com.pellera.jose.alg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * JWE "enc" (Encryption Algorithm) Header Parameter Values
 */
public enum ContentEncryptAlgorithm {

    /**
     * AES_128_CBC_HMAC_SHA_256 authenticated encryption algorithm.
     */
    A128CBC_HS256("A128CBC-HS256", 256),


    /**
     * AES_256_CBC_HMAC_SHA_512 authenticated encryption algorithm.
     */
    A256CBC_HS512("A256CBC-HS512", 512),



    /**
     * AES GCM using 128 bit key
     */
    A128GCM("A128GCM", 128),


    /**
     * AES GCM using 256 bit key
     */
    A256GCM("A256GCM", 256);



    private int keySize;

    /**
     * Algorithm name
     */
    private String name;


    /**
     * Creates a new content encryption algorithm.
     *
     * @param name    The algorithm name.
     * @param keySize The Cipher Key size
     */
    ContentEncryptAlgorithm(final String name, int keySize) {

        this.keySize = keySize;
        this.name = name;
    }

    /**
     * Get the symmetric key size
     */
    public int getKeySize() {

        return keySize;
    }


    /**
     * Gets the cryptographic algorithm name.
     *
     * @return The cryptographic algorithm name.
     */
    public String getName() {

        return name;
    }


    /**
     * Returns a message digest matching the key size; only 256 is supported.
     */
    public MessageDigest secretDigester() {

        try {
            switch (keySize) {
                case 256:
                    return MessageDigest.getInstance("SHA-256");
                default:
                    break;
            }

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalStateException("Unsupported key size for the secret digester: " + keySize);
    }

}
