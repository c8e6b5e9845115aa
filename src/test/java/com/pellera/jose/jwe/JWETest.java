/*
 * Tests JWE encryption and decryption for every content algorithm crossed with each key management
 * algorithm, then checks that a wrong key or a malformed token fails. roundTrip encrypts with DEF
 * compression and a kid header and decrypts with the paired key. It then reads alg, enc, kid and
 * zip back from the compact token.
 */
package com.pellera.jose.jwe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pellera.jose.alg.CompressAlgorithm;
import com.pellera.jose.alg.ContentEncryptAlgorithm;
import com.pellera.jose.alg.KeyEncryptAlgorithm;
import com.pellera.jose.key.KeyUtilTest;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class JWETest {

    private static final byte[] CONTENT = "{\"PAN\":6011234567891011,\"Birthday\":\"10-21-1970\"}".getBytes();

    private static void roundTrip(KeyEncryptAlgorithm alg, ContentEncryptAlgorithm enc, Key encKey, Key decKey) {
        // The kid includes the algorithm name, so a header mix-up between cases shows as a
        // mismatch.
        Map<String, String> kid = Collections.singletonMap("kid", "kid-" + alg.getName());
        String jwe = new JWEEncrypter(encKey).encrypt(alg, enc, CompressAlgorithm.DEF, kid, CONTENT);
        // The assertion message names the algorithm pair, so a failure points at its case.
        assertArrayEquals(alg + "/" + enc, CONTENT, new JWEDecrypter(decKey).decrypt(jwe));
        assertEquals("kid-" + alg.getName(), JWEHeader.getHeader(jwe, "kid"));
        assertEquals("DEF", JWEHeader.getHeader(jwe, "zip"));
        JWEHeader header = new JWEHeader(JWEHeader.getHeadersJsonString(jwe));
        assertEquals(alg.getName(), header.getAlg());
        assertEquals(enc.getName(), header.getEnc());
    }

    @Test
    public void encryptsAndDecryptsEachKeyAndContentAlgorithm() throws Exception {
        KeyPair rsa = KeyUtilTest.rsa();
        KeyPairGenerator ecGen = KeyPairGenerator.getInstance("EC");
        ecGen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ec = ecGen.generateKeyPair();
        // Key lengths of 16 and 32 bytes fit A128KW and A256KW respectively.
        Key a128 = new SecretKeySpec(new byte[16], "AES");
        Key a256 = new SecretKeySpec(new byte[32], "AES");
        for (ContentEncryptAlgorithm enc : ContentEncryptAlgorithm.values()) {
            roundTrip(KeyEncryptAlgorithm.RSA1_5, enc, rsa.getPublic(), rsa.getPrivate());
            roundTrip(KeyEncryptAlgorithm.RSA_OAEP, enc, rsa.getPublic(), rsa.getPrivate());
            roundTrip(KeyEncryptAlgorithm.A128KW, enc, a128, a128);
            roundTrip(KeyEncryptAlgorithm.A256KW, enc, a256, a256);
            roundTrip(KeyEncryptAlgorithm.ECDH_ES, enc, ec.getPublic(), ec.getPrivate());
            roundTrip(KeyEncryptAlgorithm.ECDH_ES_A128KW, enc, ec.getPublic(), ec.getPrivate());
            // Direct mode uses the shared key as the content key, so its size follows the content
            // algorithm: getKeySize() in bits divided by 8, so 256 gives 32 bytes.
            Key direct = new SecretKeySpec(new byte[enc.getKeySize() / 8], "AES");
            roundTrip(KeyEncryptAlgorithm.DIR, enc, direct, direct);
        }
    }

    @Test
    public void decryptionWithAnotherKeyFails() {
        Key key = new SecretKeySpec(new byte[16], "AES");
        String jwe = new JWEEncrypter(key).encrypt(KeyEncryptAlgorithm.A128KW, ContentEncryptAlgorithm.A128GCM, CONTENT);
        // other has its first byte set to 1 and so differs from key; decrypting with it must throw
        // an unchecked exception.
        byte[] other = new byte[16];
        other[0] = 1;
        try {
            new JWEDecrypter(new SecretKeySpec(other, "AES")).decrypt(jwe);
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            // A string that is not a JWE must also fail with an unchecked exception.
            new JWEDecrypter(key).decrypt("not.a.jwe");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
