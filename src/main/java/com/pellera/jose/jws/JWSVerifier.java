/*
 * Checks a compact JWS against a key given at construction and returns its payload only when the
 * signature verifies. verify parses the token with jose4j under a whitelist built from four
 * JWSAlgorithm names and sets the key. A failed or erroring check becomes the checked
 * InvalidJWSSignature, while a malformed token or an unreadable payload becomes an unchecked
 * RuntimeException. main loads an RSA public key from a certificate file through KeyUtil, prints
 * header values of a fixed token, and verifies it.
 */
package com.pellera.jose.jws;

import com.pellera.jose.alg.JWSAlgorithm;
import com.pellera.jose.key.KeyUtil;

import java.io.FileNotFoundException;
import java.security.Key;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;

import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.lang.JoseException;

/**
 * Verify JSON Web Signature.
 */
public class JWSVerifier {
    
    /**
     * The jose4j whitelist: a token whose alg header names anything outside these four is refused
     * during verifySignature. Supporting another algorithm means adding its name here.
     */
    private static final String[] supportedAlgs = new String[] {
        JWSAlgorithm.ES256.getName(),
        JWSAlgorithm.HS256.getName(),
        JWSAlgorithm.RS256.getName(),
        JWSAlgorithm.ES512.getName()
    };

    
    /**
     * Non-null after construction and reused for every verify call.
     */
    private Key key;
    
    /**
     * Constructor.
     * 
     * @param key
     * 
     * @throws IllegalArgumentException
     */
    public JWSVerifier(Key key) {
        if (key == null) {
            throw new IllegalArgumentException("private key must be provided!");
        }
        this.key = key;
    }

    /**
     * Verify JWS.
     *  
     * @param jwsStr
     * 
     * @return payload
     */
    public String verify(String jwsStr) throws InvalidJWSSignature {
        JsonWebSignature jws = new JsonWebSignature();
        // The constraints are attached before parsing, and jose4j applies them when the signature
        // is checked, not when the token is parsed.
        jws.setAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST, supportedAlgs));
        try {
            jws.setCompactSerialization(jwsStr);
        } catch (JoseException e) {
            // Parse failures are unchecked, so a caller that catches only InvalidJWSSignature will
            // not catch a malformed token.
            throw new RuntimeException("The given JWS serialized string is in mulformat!", e);
        }
        jws.setKey(key);
        boolean valid = false;
        try {
            // jose4j can either return false or throw here; both paths end in InvalidJWSSignature,
            // so callers get one checked type for any rejected signature.
            valid = jws.verifySignature();
        } catch (JoseException e) {
            throw new InvalidJWSSignature("Invalid JWS signature!", e);
        }
        
        if (!valid) {
            throw new InvalidJWSSignature("Invalid JWS signature!");
        } 
        
        try {
            // The payload is read only after the check passed, so content that fails verification
            // is never returned.
            return jws.getPayload();
        } catch (JoseException e) {
            throw new RuntimeException("JWS validation failed!", e);
        }
    }
    
    /**
     * @param args
     */
    public static void main(String[] args) {
        String certFile = "C:\\Users\\someuser\\Documents\\tasks\\openApi\\layer7\\test\\dfsJWTIssuerCert.cer";
        try {
            RSAPublicKey publicKey = KeyUtil.loadRSAPublicKeyFromCertFile(certFile);
            
            // JWS
            String jwsStr = "eyJhbGciOiJSUzI1NiIsImtpZCI6IktJRC0xMjMtWCYkIiwidHlwIjoiUmVzcG9uc2VCb2R5U2lnbiJ9.U3RyaW5nICMkXlgmKSkqKigxOTQyNCB0byBiZSBzaWduZWQh.Hs4nMvmoNKnwGAEz5I13Goe1JZbSZsP7kLIS74o7lw_kZspJA1tsh4M2wNo7Wu1_ikClCCIxz6ywJpaw_3UjxBrK7zWD18xvGMnU0DJxYLjNMRlVlpoO_g8gGWxSZlMkJfHBO5H4Exnt0n7T7O-iZ4U4MZIIaHy1HV5LTAREZZCrYxyw7RL5TYNIYt6O8GXf7pAuqG2fKIzqtb_plPPEUPk_qOfFDdctbfAy15IuqJDVKXaK9ShOpSiRLWkKe02pym4_SSHep3LKpNVgqvUMF5XhFGOZiURTwM2wgBRNI0XqSBftx_2p2Jo-ZW1pCWJ1aaMSx6af8uCIgmTcTYUfBg";
            // These header values are read without any verification; the signature is checked only
            // later by verify.
            System.out.println("KID=" + JWSHeader.getHeader(jwsStr, "kid"));
            System.out.println("HEADER:" + JWSHeader.getHeadersJsonString(jwsStr));
            
            JWSVerifier jwsVerifier  = new JWSVerifier(publicKey);
            // With a key that does not match the token's signer, this throws InvalidJWSSignature,
            // which is printed by the catch below.
            String payload = jwsVerifier.verify(jwsStr);
            System.out.println("JWS Payload is \n" + payload);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (InvalidJWSSignature e) {
            e.printStackTrace();
        }
    }

}
