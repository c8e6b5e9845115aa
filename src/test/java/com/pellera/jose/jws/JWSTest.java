/*
 * Tests JWS signing and verification for HMAC, RSA and two EC curves, reading headers through both
 * JWSHeader and JWXHeader, and refusing changed tokens. roundTrip signs the fixed payload with kid
 * and typ headers, verifies it with the paired key and reads the headers back from the token.
 */
package com.pellera.jose.jws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pellera.jose.alg.JWSAlgorithm;
import com.pellera.jose.common.util.JWXHeader;
import com.pellera.jose.key.KeyUtilTest;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class JWSTest {

    private static final String PAYLOAD = "String #$^X&))**(19424 to be signed!";

    /**
     * Makes a fresh key pair on the named curve; ES256 uses secp256r1 and ES512 uses secp521r1
     * below.
     */
    private static KeyPair ec(String curve) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec(curve));
        return gen.generateKeyPair();
    }

    private static Map<String, String> headers(String kid) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("kid", kid);
        headers.put("typ", "ResponseBodySign");
        return headers;
    }

    private static void roundTrip(JWSAlgorithm alg, Key signKey, Key verifyKey) throws Exception {
        String jws = new JWSSigner(signKey).sign(alg, headers("KID-" + alg), PAYLOAD);
        assertEquals(PAYLOAD, new JWSVerifier(verifyKey).verify(jws));
        assertEquals("KID-" + alg, JWSHeader.getHeader(jws, "kid"));
        // JWSHeader and JWXHeader must agree on the same token, both for single headers and for
        // the full JSON text.
        assertEquals(alg.getName(), JWXHeader.getHeader(jws, "alg"));
        assertEquals("ResponseBodySign", JWXHeader.getHeader(jws, "typ"));
        String json = JWSHeader.getHeadersJsonString(jws);
        assertEquals(json, JWXHeader.getHeadersJsonString(jws));
        // The header JSON must hold alg with the algorithm name even though the caller passed only
        // kid and typ, so the signer adds alg itself.
        assertTrue(json, json.contains("\"alg\":\"" + alg.getName() + "\""));
    }

    @Test
    public void signsAndVerifiesEachAlgorithmWithHeaders() throws Exception {
        KeyPair rsa = KeyUtilTest.rsa();
        roundTrip(JWSAlgorithm.RS256, rsa.getPrivate(), rsa.getPublic());
        Key secret = new SecretKeySpec(new byte[32], "HmacSHA256");
        roundTrip(JWSAlgorithm.HS256, secret, secret);
        KeyPair p256 = ec("secp256r1");
        roundTrip(JWSAlgorithm.ES256, p256.getPrivate(), p256.getPublic());
        KeyPair p521 = ec("secp521r1");
        roundTrip(JWSAlgorithm.ES512, p521.getPrivate(), p521.getPublic());
    }

    @Test
    public void refusesTamperedTokensAndAlgorithmsOutsideTheWhitelist() throws Exception {
        Key secret = new SecretKeySpec(new byte[64], "HmacSHA256");
        // Null headers are allowed when signing.
        String jws = new JWSSigner(secret).sign(JWSAlgorithm.HS256, null, PAYLOAD);
        String[] parts = jws.split("\\.");
        // The last two characters of the payload part are replaced by AA, so the signature no
        // longer matches the signed input.
        String tampered = parts[0] + "." + parts[1].substring(0, parts[1].length() - 2) + "AA." + parts[2];
        Map<String, String> hs512 = new HashMap<String, String>();
        hs512.put("alg", "HS512");
        // The caller's alg header of HS512 ends up in the token, as the next line asserts, though
        // HS256 was passed as the algorithm; verify must reject that token with
        // InvalidJWSSignature.
        String outside = new JWSSigner(secret).sign(JWSAlgorithm.HS256, hs512, PAYLOAD);
        assertEquals("HS512", JWSHeader.getHeader(outside, "alg"));
        for (String token : new String[] { tampered, outside }) {
            try {
                new JWSVerifier(secret).verify(token);
                fail("accepted " + token);
            } catch (InvalidJWSSignature expected) {
            }
        }
    }

    @Test
    public void malformedInputIsUnchecked() throws Exception {
        // Malformed input fails with unchecked exceptions: verifying a token with no dots, signing
        // an empty payload, which throws IllegalArgumentException, and reading a header from a
        // non-JWS string.
        Key secret = new SecretKeySpec(new byte[32], "HmacSHA256");
        try {
            new JWSVerifier(secret).verify("not-a-jws");
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            new JWSSigner(secret).sign(JWSAlgorithm.HS256, null, "");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            JWSHeader.getHeader("not-a-jws", "alg");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
