package common;

import common.errors.FormatException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a document's text with a key: the UTF-8 bytes are xored with the
 * key's bytes, repeated, then written as Base64.
 */
public class Codec {

    public static String encode(String text, String key) {
        return Base64.getEncoder().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key));
    }

    public static String decode(String text, String key) throws FormatException {
        try {
            // Surrounding whitespace is trimmed first; bytes that aren't valid UTF-8 after the xor
            // become replacement characters, not errors.
            return new String(xor(Base64.getDecoder().decode(text.trim()), key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            throw new FormatException("Not an encoded text: " + ex.getMessage(), -1, -1);
        }
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // An empty key leaves the data unchanged; the key repeats, e.g. with a 3-byte key, byte 7
        // uses key byte 1.
        for (int i = 0; keyBytes.length > 0 && i < data.length; i++) {
            data[i] ^= keyBytes[i % keyBytes.length];
        }
        return data;
    }
}
