package com.pellera.jose.alg;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Class HMAC.
 */
public class HMAC {

    /**
     * Computes the MAC of the data with the given secret.
     *
     * @param algorithm the JCA MAC algorithm, for example 'HmacSHA256'
     * @param secret    the raw secret key bytes
     * @param data      the data to authenticate
     * @return the MAC bytes
     * @throws RuntimeException If anything goes wrong while computing the MAC.
     */
    public static byte[] execute(String algorithm, byte[] secret, byte[] data)
            throws RuntimeException {

        try {
            Mac mac = Mac.getInstance(algorithm);
            // The MAC algorithm name doubles as the key algorithm; an empty secret makes
            // SecretKeySpec throw.
            mac.init(new SecretKeySpec(secret, algorithm));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException("Couldn't compute the MAC: "
                    + e.getMessage(), e);
        }
    }
}
