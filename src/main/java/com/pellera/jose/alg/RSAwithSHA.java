package com.pellera.jose.alg;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * The Class RSAwithSHA.
 */
public class RSAwithSHA {

    /**
     * Signature.
     *
     * @param algo       the signature algorithm
     * @param privateKey the private key
     * @param data       the data to sign
     * @return the signature bytes
     * @throws SignatureException the signature exception
     */
    // Note: Create the signature
    public static byte[] sign(String algo, PrivateKey privateKey, byte[] data) throws SignatureException {

        try {

            Signature sign = Signature.getInstance(algo);
            sign.initSign(privateKey);
            sign.update(data);
            byte[] signature = sign.sign();
            return signature;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unsupported RSAwithSHA algorithm: "
                    + e.getMessage(),
                    e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException("Invalid private key: " + e.getMessage(),
                    e);
        } catch (SignatureException e) {
            throw e;
        }
    }


    /**
     * Verify.
     *
     * @param algo       the signature algorithm
     * @param publicKey  the public key
     * @param data       the signed data
     * @param signature  the signature
     * @return true, if successful
     * @throws SignatureException the signature exception
     */
    // Note: Verify the signature
    public static boolean verify(String algo,
                                 PublicKey publicKey,
                                 byte[] data,
                                 byte[] signature) throws SignatureException {

        try {
            Signature sign = Signature.getInstance(algo);
            sign.initVerify(publicKey);
            sign.update(data);

            boolean signatureValid = sign.verify(signature);
            return signatureValid;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unsupported RSAwithSHA algorithm: "
                    + e.getMessage(),
                    e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException("Invalid private key: " + e.getMessage(),
                    e);
        } catch (SignatureException e) {
            throw e;
        }
    }

    public static void main(String[] args) {

    }
}
