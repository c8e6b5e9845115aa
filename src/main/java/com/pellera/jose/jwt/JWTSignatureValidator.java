package com.pellera.jose.jwt;

import com.pellera.jose.alg.HMAC;
import com.pellera.jose.alg.RSAwithSHA;
import com.pellera.jose.common.util.Base64Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Validate {@link JWT}'s signature based on token algorithm.
 */
public class JWTSignatureValidator {
    
    /**
     * JWT type.
     */
    public static final String SUPPORTED_TOKEN_TYPE_JWT = "JWT";
    

    /**
     * Secret key as raw byte array for HMAC signing.
     */
    private final byte[] secret;
    
    /**
     * Public Key for RSA signature verification.
     */
    private final PublicKey publicKey;
    

    /**
     * Constructor
     * 
     * @param secret
     * @param publicKey
     * 
     * @throws IllegalArgumentException
     */
    public JWTSignatureValidator(byte[] secret, PublicKey publicKey) {
        
        // At least one of secret or publicKey must be present; the other may be null, so
        // validating with the algorithm whose key is absent passes null on to HMAC or RSAwithSHA.
        if ( ((secret == null || secret.length == 0) && (publicKey == null)) ) {
            throw new IllegalArgumentException("Secret or Public Key cannot be both null or not be given!");
        }
        
        this.secret = secret;
        this.publicKey = publicKey;
    }
    
    /**
     * Validate the given {@link JWT} is valid or not.
     * 
     * @param typ
     * @param alg
     * @param b64UrlHeaderClaims
     * @param b64UrlSignature
     * 
     * @return true if the given {@link JWT} is valid
     * 
     * @throws UnsupportedEncodingException - thrown if failed to encode the {@link JWT} header claims with given encoding
     * @throws RuntimeException - thrown if failed to verify the {@link JWT} signature
     * @throws SignatureException - thrown if the {@link JWT} signature is invalid 
     */
    public boolean validate(String typ, String alg, String b64UrlHeaderClaims, String b64UrlSignature) throws UnsupportedEncodingException, RuntimeException, SignatureException {
        
        String jwtType = this.validateType(typ);
        JWTAlgorithm jwtAlg = this.validateAlgorithm(alg);
        // A null typ defaults to "JWT", so only alg decides the branch.
        if (SUPPORTED_TOKEN_TYPE_JWT.equals(jwtType) && JWTAlgorithm.HS256 == jwtAlg) {
            // The HMAC input is the base64url text "header.claims" as UTF-8, not the decoded
            // bytes.
            byte[] sig = HMAC.execute(jwtAlg.getValue(), secret, b64UrlHeaderClaims.getBytes("UTF-8"));
            // MessageDigest.isEqual compares without stopping at the first differing byte.
            if (!MessageDigest.isEqual(sig, Base64Util.urlSafeDecode(b64UrlSignature))) {
                throw new SignatureException("Signature is not valid!");
            }
            
            // The signature is valid
            return true;
            
        } else if (SUPPORTED_TOKEN_TYPE_JWT.equals(jwtType) && JWTAlgorithm.RS256 == jwtAlg) {
            // RSA verification needs publicKey; the return value is always true here, since false
            // throws.
            boolean valid = RSAwithSHA.verify(jwtAlg.getValue(), publicKey, 
                    b64UrlHeaderClaims.getBytes("UTF-8"),
                    Base64Util.urlSafeDecode(b64UrlSignature));
            
            if (!valid) {
                throw new SignatureException("Signature is not valid!");
            }
            
            // The signature is valid
            return valid;
            
        } else {
            // Unreachable with the current checks, since validateType and validateAlgorithm
            // already throw for anything else.
            throw new IllegalStateException("Unsupported Token Type and Algorithm!");
        }
    }
    
    /**
     * Validate the given Type name (typ) and return type name (typ).
     * 
     * @param typ the type name
     * 
     * @return the type name
     * 
     * @throws IllegalStateException - thrown if token type is not supported
     */
    public String validateType(String typ) {
        
        // A missing typ is treated as "JWT"; any other value, including lowercase "jwt", is
        // rejected.
        if (typ == null) { // Default
            return SUPPORTED_TOKEN_TYPE_JWT;
        } else {
            if (SUPPORTED_TOKEN_TYPE_JWT.equals(typ)) {
                return SUPPORTED_TOKEN_TYPE_JWT;
            } else {
                throw new IllegalStateException("Unsupported Token Type!");
            }
        }
    }
    
    /**
     * Validate the given Algorithm name (alg) and return Algorithm enum.
     * 
     * @param alg the algorithm name
     * 
     * @return the algorithm enum
     * 
     * @throws IllegalStateException - thrown if Algorithm is not supported
     */
    public JWTAlgorithm validateAlgorithm(String alg) {
        
        if (alg == null) {
            throw new IllegalStateException("Algorithm is not provided!");
        } else {
            
            // Matching is exact and case-sensitive, so "hs256" is unsupported.
            if ("HS256".equals(alg)) {
                return JWTAlgorithm.HS256;
            
            } else if ("RS256".equals(alg)) {
                return JWTAlgorithm.RS256;
            
            } else {
                throw new IllegalStateException("Unsupported Algorithm!");
            }
        }
    }
    
    /**
     * Test if {@link JWT} is expired.
     * <p>
     * Times are in seconds since the epoch. If offset is zero or negative it is ignored.
     * 
     * @param time
     *            the expiration time
     * @param offset
     *            compensate time difference between server and client. It can be zero.
     * 
     * @return true if is it expired otherwise false
     */
    public boolean isExpired(long time, long offset) {
        // Seconds since the epoch, truncated; for example 1700000000999 ms gives 1700000000.
        long currentTime = System.currentTimeMillis() / 1000;

        if (offset <= 0) {
            // time of 0 or less always counts as expired. With time 100, the token is valid while
            // now is 99 or less.
            if (time > 0 && currentTime < time) {
                return false;
            }
        } else {
            // Positive offset extends validity: time 100 with offset 30 stays valid while now is
            // below 130.
            if (time > 0 && currentTime < time + offset) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Test if the given payload parts are matched.
     * 
     * @param expected
     * @param provided
     * 
     * @return true if provided is not null and equals expected
     */
    public boolean isMatched(String expected, String provided) {
        // expected must not be null, or equals throws NullPointerException.
        if (provided == null || !expected.equals(provided)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param args
     */
    public static void main(String[] args) {

    }

}
