/*
 * Round-trip tests for the hex and JSON helpers, plus a check that truncated JSON raises the
 * checked JsonParseException.
 */
package com.pellera.jose.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UtilTest {

    @Test
    public void hexRoundTrips() {
        byte[] bytes = { 0, 15, (byte) 0x9B, 127 };
        // Encoding gives upper-case hex with two zero-padded digits per byte. Decoding must accept
        // lower-case input too.
        assertEquals("000F9B7F", HexUtil.encode(bytes));
        assertArrayEquals(bytes, HexUtil.decode("000f9b7f"));
    }

    @Test
    public void jsonRoundTrips() throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("alg", "RSA1_5");
        map.put("kid", "xyz12349$%^&&!");
        assertEquals(map, JsonUtil.toMap(JsonUtil.toJSONString(map)));
    }

    @Test(expected = JsonParseException.class)
    public void jsonRefusesMalformedText() throws Exception {
        JsonUtil.toMap("{\"alg\":");
    }
}
