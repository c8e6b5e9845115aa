package com.pellera.jose.alg;

/**
 * JWE "zip" Header Parameter Values
 *
 */
public enum CompressAlgorithm {

    /** DEFLATE compression algorithm */
    DEF("DEF");

    private String name;


    /**
     * Creates a new compression algorithm.
     *
     * @param name The compression algorithm name.
     */
    CompressAlgorithm(final String name) {

        this.name = name;
    }


    /**
     * Gets the compression algorithm name.
     *
     * @return The compression algorithm name.
     */
    public String getName() {

        return name;
    }
}
