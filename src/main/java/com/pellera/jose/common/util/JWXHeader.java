/*
 * Reads the protected header of a compact JOSE string, either as the whole decoded JSON text or as
 * the value of one named member.
 */
package com.pellera.jose.common.util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class JWXHeader {

	public static String getHeadersJsonString(String jwxString) {
		
		// If the string has no '.', indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String b64urlHeader = jwxString.substring(0, jwxString.indexOf('.'));
	
		try {
			return new String(Base64Util.urlSafeDecode(b64urlHeader), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Malformed JWX Header!", e);
		}
	}

    /**
     * Any failure while decoding or parsing becomes IllegalArgumentException, and a member that is
     * absent gives null.
     */
    public static String getHeader(String jwxString, String name) {
    	
    	String headerStr = null;
    	try {
			headerStr = getHeadersJsonString(jwxString);
			Map<String, Object> headerMap = JsonUtil.toMap(headerStr);
			Object value = headerMap.get(name);
			// An object value, such as "epk", comes back as its JSON text; a number as its digits.
			return value instanceof Map ? JsonUtil.toJSONString((Map<?, ?>) value) : (value == null ? null : value.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Malformed JWX Header!", e);
		}
    	
    }
	
	public static void main(String[] args) {
	}

}
