package com.pellera.jose.alg;

import com.pellera.jose.common.util.HexUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Simple Hashing function
 */
public class Digest {
    /**
     * Default number of digest iterations.
     */
    private static final int DEFAULT_ITERATION_NUMBER = 1391;

    /**
     * Hashes a message in UTF-8.
     *
     * @param source The text to digest.
     * @param alg    The hashing algorithm.
     * @return The hash in hexadecimal format.
     * @throws java.io.UnsupportedEncodingException,
     *             java.security.NoSuchAlgorithmException
     */
    public static String hash(String source, String alg)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return hash(source, alg, null, DEFAULT_ITERATION_NUMBER);
    }


    /**
     * Hashes a message.
     *
     * @param source The bytes to digest.
     * @param alg    The hashing algorithm.
     * @return The hash in hexadecimal format.
     * @throws java.io.UnsupportedEncodingException,
     *             java.security.NoSuchAlgorithmException
     */
    public static String hash(byte[] source, String alg)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return hash(source, alg, null, DEFAULT_ITERATION_NUMBER);
    }


    /**
     * Hashes a message in UTF-8.
     *
     * @param source          The text to digest.
     * @param alg             The hashing algorithm.
     * @param iterationNumber The number of hashing iterations.
     * @return The hash in hexadecimal format.
     * @throws java.io.UnsupportedEncodingException,
     *             java.security.NoSuchAlgorithmException
     */
    public static String hash(String source, String alg, int iterationNumber)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return hash(source, alg, null, iterationNumber);
    }


    /**
     * Hashes a message.
     *
     * @param source          The bytes to digest.
     * @param alg             The hashing algorithm.
     * @param iterationNumber The number of hashing iterations.
     * @return The hash in hexadecimal format.
     * @throws java.io.UnsupportedEncodingException,
     *             java.security.NoSuchAlgorithmException
     */
    public static String hash(byte[] source, String alg, int iterationNumber)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return hash(source, alg, null, iterationNumber);
    }


    /**
     * Hashes a message in UTF-8.
     *
     * @param source The text to digest.
     * @param alg    The hashing algorithm.
     * @param salt   The optional salt.
     * @return The hash in hexadecimal format.
     * @throws java.io.UnsupportedEncodingException,
     *             java.security.NoSuchAlgorithmException
     */
    public static String hash(String source, String alg, byte[] salt)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return hash(source, alg, salt, DEFAULT_ITERATION_NUMBER);
    }


    /**
     * Hashes a message.
     *
     * @param source The bytes to digest.
     * @param alg    The hashing algorithm.
     * @param salt   The optional salt.
     * @return The hash in hexadecimal format.
     * @throws java.io.UnsupportedEncodingException,
     *             java.security.NoSuchAlgorithmException
     */
    public static String hash(byte[] source, String alg, byte[] salt)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return hash(source, alg, salt, DEFAULT_ITERATION_NUMBER);
    }


    /**
     * Hashes a message in UTF-8.
     *
     * @param source          The text to digest.
     * @param alg             The hashing algorithm.
     * @param salt            The optional salt.
     * @param iterationNumber The number of hashing iterations.
     * @return The hash in hexadecimal format.
     * @throws java.io.UnsupportedEncodingException,
     *             java.security.NoSuchAlgorithmException
     */
    public static String hash(final String source,
                              final String alg,
                              final byte[] salt,
                              final int iterationNumber)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {


        MessageDigest digest = MessageDigest.getInstance(alg);
        digest.reset();

        if (salt != null) digest.update(salt);

        byte[] input = digest.digest(source.getBytes("UTF-8"));

        for (int i = 0; i < iterationNumber - 1; i++) {
            digest.reset();
            input = digest.digest(input);
        }

        return HexUtil.encode(input);
    }

    public static String hash(final byte[] source,
                              final String alg,
                              final byte[] salt,
                              final int iterationNumber)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {

        MessageDigest digest = MessageDigest.getInstance(alg);
        digest.reset();

        if (salt != null) digest.update(salt);

        byte[] input = digest.digest(source);

        for (int i = 0; i < iterationNumber - 1; i++) {
            digest.reset();
            input = digest.digest(input);
        }

        return HexUtil.encode(input);
    }
}
