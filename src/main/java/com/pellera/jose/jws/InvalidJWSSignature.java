package com.pellera.jose.jws;

/**
 * Thrown when JWS signature is invalid.
 */
public class InvalidJWSSignature extends Exception {

    /**
     * SUID
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Checked exception, so callers of JWSVerifier.verify must handle a failed or unverifiable
     * signature apart from malformed input, which is thrown unchecked.
     */
    public InvalidJWSSignature() {
    }

    /**
     * @param message
     * @param cause
     */
    public InvalidJWSSignature(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     */
    public InvalidJWSSignature(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public InvalidJWSSignature(Throwable cause) {
        super(cause);
    }

}
