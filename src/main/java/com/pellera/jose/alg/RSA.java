package com.pellera.jose.alg;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * The Class RSA.
 */
public class RSA {

    /**
     * Encrypts the specified content with the given key, with the specified
     * transformation.
     *
     * @param transformation The transformation to be used in the cipher. For
     *                       example, 'RSA/ECB/PKCS1Padding' or 'RSA/ECB/OAEPWithSHA-256AndMGF1Padding'.
     * @param RSAPublicKey   The RSA key to be used to encrypt the data. Should have a
     *                       key size respecting the transformation limitations.
     * @param content        The content to be encrypted.
     * @return The encrypted content.
     * @throws RuntimeException If anything goes wrong while encrypting.
     */
    public static byte[] encrypt(String transformation, RSAPublicKey RSAPublicKey, byte[] content)
            throws RuntimeException {

        try {
            Cipher cipher = Cipher.getInstance(transformation);

            cipher.init(Cipher.ENCRYPT_MODE, RSAPublicKey);

            byte[] contentEncrypted = cipher.doFinal(content);

            return contentEncrypted;
        } catch (Exception e) {
            throw new RuntimeException("Couldn't encrypt data: "
                    + e.getMessage(), e);
        }
    }


    /**
     * Decrypts the specified content with the given key, with the specified
     * transformation.
     *
     * @param transformation   The transformation to be used in the cipher. For
     *                         example, 'RSA/ECB/PKCS1Padding' or 'RSA/ECB/OAEPWithSHA-256AndMGF1Padding'.
     * @param RSAPrivateKey    The RSA key to be used to decrypt the data. Should have a
     *                         key size respecting the transformation limitations.
     * @param encodedEncrypted The content to be decrypted.
     * @return The decrypted content.
     * @throws RuntimeException If anything goes wrong while decrypting.
     */
    public static byte[] decrypt(final String transformation,
                                 final RSAPrivateKey RSAPrivateKey,
                                 byte[] encodedEncrypted)
            throws RuntimeException {

        try {

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, RSAPrivateKey);
            byte[] contentDecrypted = cipher.doFinal(encodedEncrypted);
            return contentDecrypted;
        } catch (Exception e) {

            throw new RuntimeException("Couldn't decrypt the given cipher data: "
                    + e.getMessage(),
                    e);
        }
    }

    public static void main(String[] args) {

    }


}
