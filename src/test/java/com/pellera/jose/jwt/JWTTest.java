/*
 * Tests the JWT helpers: splitting and joining the three compact parts, checking HS256 and RS256
 * signatures made directly with the JCA, checking type and algorithm, expiry with a tolerance, and
 * value matching. Tokens are built by hand as Base64url text without padding. The signed input is
 * the header and claims joined by a dot.
 */
package com.pellera.jose.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pellera.jose.key.KeyUtilTest;

import java.security.KeyPair;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class JWTTest {

    private static final byte[] SECRET = "0123456789abcdef0123456789abcdef".getBytes();

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static JWTParts token(String alg) {
        // The signature part is fixed text, not a real signature over this header and claims.
        return new JWTParts(b64(("{\"alg\":\"" + alg + "\",\"typ\":\"JWT\"}").getBytes()),
                b64("{\"sub\":\"1234567890\"}".getBytes()), "c2ln");
    }

    private static String signedInput(JWTParts parts) {
        return parts.getB64UrlEncodedHeader() + "." + parts.getB64UrlEncodedClaims();
    }

    @Test
    public void partsSplitAndJoin() {
        JWTParts parts = token("HS256");
        JWTParts parsed = new JWTParts(parts.getSerializedPresentation());
        assertEquals(parts.getB64UrlEncodedHeader(), parsed.getB64UrlEncodedHeader());
        assertEquals(parts.getB64UrlEncodedClaims(), parsed.getB64UrlEncodedClaims());
        assertEquals("c2ln", parsed.getB64UrlEncodedSignature());
        // Exactly three non-empty parts are required, so too few, too many, an empty part or an
        // empty string must all throw IllegalArgumentException.
        for (String bad : new String[] { "a.b", "a.b.", "a.b.c.d", "" }) {
            try {
                new JWTParts(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // The three-part constructor also refuses an empty claims part.
            new JWTParts("a", "", "c");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void validatesHs256AndRs256Signatures() throws Exception {
        JWTParts parts = token("HS256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
        String hmac = b64(mac.doFinal(signedInput(parts).getBytes("UTF-8")));
        // The HMAC is computed with the same secret over the UTF-8 bytes of the signed input, so
        // the validator must accept it even with a null typ.
        assertTrue(new JWTSignatureValidator(SECRET, null).validate(null, "HS256", signedInput(parts), hmac));

        KeyPair rsa = KeyUtilTest.rsa();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(rsa.getPrivate());
        signer.update(signedInput(parts).getBytes("UTF-8"));
        String rsaSig = b64(signer.sign());
        JWTSignatureValidator validator = new JWTSignatureValidator(null, rsa.getPublic());
        assertTrue(validator.validate("JWT", "RS256", signedInput(parts), rsaSig));

        // A signature of 32 zero bytes under HS256, and the HMAC offered as an RS256 signature,
        // must both raise SignatureException rather than return false.
        for (String[] wrong : new String[][] { { "HS256", b64(new byte[32]) }, { "RS256", hmac } }) {
            try {
                new JWTSignatureValidator(SECRET, rsa.getPublic()).validate("JWT", wrong[0], signedInput(parts), wrong[1]);
                fail(wrong[0]);
            } catch (SignatureException expected) {
            }
        }
    }

    @Test
    public void refusesOtherTypesAndAlgorithms() throws Exception {
        JWTSignatureValidator validator = new JWTSignatureValidator(SECRET, null);
        assertEquals(JWTAlgorithm.HS256, validator.validateAlgorithm("HS256"));
        // typ and alg are matched exactly: lower-case jwt, lower-case hs256, a null alg and ES256
        // each throw IllegalStateException.
        for (String[] typAlg : new String[][] { { "jwt", "HS256" }, { "JWT", "hs256" }, { "JWT", null }, { "JWT", "ES256" } }) {
            try {
                validator.validate(typAlg[0], typAlg[1], "a.b", "c2ln");
                fail(typAlg[0] + "/" + typAlg[1]);
            } catch (IllegalStateException expected) {
            }
        }
        try {
            // An empty secret is refused at construction.
            new JWTSignatureValidator(new byte[0], null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void expiryAndMatching() {
        JWTSignatureValidator validator = new JWTSignatureValidator(SECRET, null);
        // now is in seconds, like exp. The second argument tolerates lateness: a token expired 60
        // seconds ago passes with 120 but not with 30, and exp 0 counts as expired.
        long now = System.currentTimeMillis() / 1000;
        assertFalse(validator.isExpired(now + 60, 0));
        assertTrue(validator.isExpired(now - 60, 0));
        assertTrue(validator.isExpired(0, 0));
        assertFalse(validator.isExpired(now - 60, 120));
        assertTrue(validator.isExpired(now - 60, 30));
        assertTrue(validator.isMatched("aud", "aud"));
        // A null actual value does not match.
        assertFalse(validator.isMatched("aud", null));
        assertFalse(validator.isMatched("aud", "other"));
    }
}
