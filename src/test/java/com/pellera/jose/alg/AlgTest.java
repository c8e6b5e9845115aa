/*
 * Tests the algorithm helpers: digests against a known hex value, RSA encrypt and decrypt round
 * trips for two paddings, RSA signing and verifying, random value sizes and the content
 * algorithm's secret digester. One RSA key pair is made once for the class and shared by all
 * tests.
 */
package com.pellera.jose.alg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pellera.jose.common.util.HexUtil;
import com.pellera.jose.key.KeyUtilTest;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.BeforeClass;
import org.junit.Test;

public class AlgTest {

    /**
     * Expected upper-case hex of hashing abc once with SHA-256. Digest.hash output is compared to
     * it as text.
     */
    private static final String ABC_SHA256 = "BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD";

    private static KeyPair rsa;

    @BeforeClass
    public static void keys() throws Exception {
        rsa = KeyUtilTest.rsa();
    }

    @Test
    public void digestHashesKnownTextOnce() throws Exception {
        assertEquals(ABC_SHA256, Digest.hash("abc", "SHA-256", 1));
        assertEquals(ABC_SHA256, Digest.hash("abc".getBytes("UTF-8"), "SHA-256", 1));
    }

    @Test
    public void digestIteratesOverThePreviousDigestAndSalts() throws Exception {
        // Two rounds must equal one round over the raw bytes of the first digest, so each round
        // hashes the previous digest's bytes, not its hex text. The two-argument form must equal a
        // null salt with 1391 rounds.
        assertEquals(Digest.hash(HexUtil.decode(ABC_SHA256), "SHA-256", 1), Digest.hash("abc", "SHA-256", 2));
        assertEquals(Digest.hash("abc", "SHA-256", null, 1391), Digest.hash("abc", "SHA-256"));
        String salted = Digest.hash("abc", "SHA-256", "salt".getBytes("UTF-8"), 1);
        // The salt is expected to be placed before the data, so salting abc with salt equals
        // hashing saltabc.
        assertEquals(Digest.hash("saltabc", "SHA-256", 1), salted);
        assertEquals(salted, Digest.hash("abc".getBytes("UTF-8"), "SHA-256", "salt".getBytes("UTF-8"), 1));
    }

    @Test
    public void rsaEncryptsAndDecrypts() {
        for (String transformation : new String[] { "RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-256AndMGF1Padding" }) {
            byte[] encrypted = RSA.encrypt(transformation, (RSAPublicKey) rsa.getPublic(), "data".getBytes());
            assertArrayEquals("data".getBytes(), RSA.decrypt(transformation, (RSAPrivateKey) rsa.getPrivate(), encrypted));
        }
    }

    @Test(expected = RuntimeException.class)
    public void rsaDecryptOfGarbageFails() {
        // A ciphertext of 256 zero bytes must make decrypt throw an unchecked exception rather
        // than return data.
        RSA.decrypt("RSA/ECB/PKCS1Padding", (RSAPrivateKey) rsa.getPrivate(), new byte[256]);
    }

    @Test
    public void rsaWithShaSignsAndVerifies() throws Exception {
        byte[] signature = RSAwithSHA.sign("SHA256withRSA", rsa.getPrivate(), "data".getBytes());
        assertTrue(RSAwithSHA.verify("SHA256withRSA", rsa.getPublic(), "data".getBytes(), signature));
        assertFalse(RSAwithSHA.verify("SHA256withRSA", rsa.getPublic(), "other".getBytes(), signature));
    }

    @Test(expected = RuntimeException.class)
    public void rsaWithShaRefusesAnUnknownAlgorithm() throws Exception {
        RSAwithSHA.sign("NoSuchAlgorithm", rsa.getPrivate(), "data".getBytes());
    }

    @Test
    public void secureRandomGeneratorGivesBitSizedValues() throws Exception {
        // 128 bits give 16 bytes, and two draws must differ. A 256-bit HmacSHA256 key is 64 hex
        // characters, two per byte.
        assertEquals(16, SecureRandomGenerator.randomNumber(128).length);
        assertNotEquals(HexUtil.encode(SecureRandomGenerator.randomNumber(128)),
                HexUtil.encode(SecureRandomGenerator.randomNumber(128)));
        assertEquals(64, SecureRandomGenerator.toHexString(SecureRandomGenerator.cipherKey("HmacSHA256", 256)).length());
    }

    @Test
    public void secretDigesterIsSha256OnlyFor256() {
        // Only A256GCM has a digester; for A128GCM the IllegalStateException is the passing case.
        assertEquals("SHA-256", ContentEncryptAlgorithm.A256GCM.secretDigester().getAlgorithm());
        try {
            ContentEncryptAlgorithm.A128GCM.secretDigester();
            throw new AssertionError("128 has no digester");
        } catch (IllegalStateException expected) {
        }
    }
}
