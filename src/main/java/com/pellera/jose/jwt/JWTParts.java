/*
 * Holds a JWT compact string together with its three base64url segments. One constructor joins
 * three given segments with dots; the other splits a full string on dots. Both constructors set
 * all four fields, so the getters never return null. Nothing here decodes the segments or checks
 * their content.
 */
package com.pellera.jose.jwt;

/**
 * {@link JWT} Serialized presentation and parts.
 */
public class JWTParts {
    
    private String serializedPresentation;
    
    private String b64UrlEncodedHeader;
    
    private String b64UrlEncodedClaims;
    
    private String b64UrlEncodedSignature;

    /**
     * @param args
     */
    public static void main(String[] args) {

    }

    /**
     * @param b64UrlEncodedHeader
     * @param b64UrlEncodedClaims
     * @param b64UrlEncodedSignature
     */
    public JWTParts(String b64UrlEncodedHeader, String b64UrlEncodedClaims, String b64UrlEncodedSignature) {
        super();
        
        // All three segments must be non-empty, so an unsecured token with an empty signature
        // segment is refused here.
        if (b64UrlEncodedHeader == null || "".equals(b64UrlEncodedHeader)) {
            throw new IllegalArgumentException("Base64 URL Safe Encoded Header String must be provided!");
        }
        
        if (b64UrlEncodedClaims == null || "".equals(b64UrlEncodedClaims)) {
            throw new IllegalArgumentException("Base64 URL Safe Encoded Claims String must be provided!");
        }
        
        if (b64UrlEncodedSignature == null || "".equals(b64UrlEncodedSignature)) {
            throw new IllegalArgumentException("Base64 URL Safe Encoded Signature String must be provided!");
        }
        
        // For example, "a", "b" and "c" join into "a.b.c".
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(b64UrlEncodedHeader).append(".").append(b64UrlEncodedClaims).append(".").append(b64UrlEncodedSignature);
        
        this.b64UrlEncodedHeader = b64UrlEncodedHeader;
        this.b64UrlEncodedClaims = b64UrlEncodedClaims;
        this.b64UrlEncodedSignature = b64UrlEncodedSignature;
        this.serializedPresentation = strBuf.toString();
    }
    
    /**
     * @param serializedPresentation
     */
    public JWTParts(String serializedPresentation) {
        super();
        
        if (serializedPresentation == null || "".equals(serializedPresentation)) {
            throw new IllegalArgumentException("JWT Serialized String must be provided!");
        }
        
        // String.split drops trailing empty strings, so "a.b." yields two parts and is refused,
        // while "a..c" yields three parts with an empty middle one and is accepted.
        String[] parts = serializedPresentation.split("\\.");
        // Exactly three segments are allowed; a five-segment compact string is also refused.
        if (parts.length != 3) {
            throw new IllegalArgumentException("Incomplete Given JWT Token!");
        }
        
        this.b64UrlEncodedHeader = parts[0];
        this.b64UrlEncodedClaims = parts[1];
        this.b64UrlEncodedSignature = parts[2];
        // The input is kept verbatim rather than rebuilt from its parts.
        this.serializedPresentation = serializedPresentation;
    }

    /**
     * @return the serializedPresentation
     */
    public String getSerializedPresentation() {
        return serializedPresentation;
    }

    /**
     * @return the b64UrlEncodedHeader
     */
    public String getB64UrlEncodedHeader() {
        return b64UrlEncodedHeader;
    }

    /**
     * @return the b64UrlEncodedClaims
     */
    public String getB64UrlEncodedClaims() {
        return b64UrlEncodedClaims;
    }

    /**
     * @return the b64UrlEncodedSignature
     */
    public String getB64UrlEncodedSignature() {
        return b64UrlEncodedSignature;
    }

}
