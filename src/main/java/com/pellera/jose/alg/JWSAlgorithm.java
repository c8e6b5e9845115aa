package com.pellera.jose.alg;

/**
 * JWS signature algorithms.
 */
public enum JWSAlgorithm {
    /**
     * RSASSA-PKCS1-v1_5 using SHA-256
     */
    RS256("RS256"),

    /**
     * HMAC using SHA-256
     */
    HS256("HS256"),

    /**
     * ECDSA using P-256 and SHA-256
     */
    ES256("ES256"),

    /**
     * ECDSA using P-521 and SHA-512
     */
    ES512("ES512");


    private String name;


    /**
     * Creates a new signature algorithm.
     *
     * @param name The signature algorithm name.
     */
    JWSAlgorithm(final String name) {

        this.name = name;
    }


    /**
     * Gets the signature algorithm name.
     *
     * @return The signature algorithm name.
     */
    public String getName() {

        return name;
    }
}
