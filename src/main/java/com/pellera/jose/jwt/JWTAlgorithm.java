/*
 * Pairs the two JWT algorithm names with the JCA algorithm strings that signature and MAC code
 * receive.
 */
package com.pellera.jose.jwt;

/**
 * Supported JWT algorithms.
 */
public enum JWTAlgorithm { 
    
    HS256("HmacSHA256"),
    RS256("SHA256withRSA"); 
    
    private String value;
    
    private JWTAlgorithm(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
