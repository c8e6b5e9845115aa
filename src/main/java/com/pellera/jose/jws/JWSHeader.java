package com.pellera.jose.jws;

import com.pellera.jose.common.util.Base64Util;

import java.io.UnsupportedEncodingException;

import org.jose4j.jws.JsonWebSignature;
import org.jose4j.lang.JoseException;

/**
 * JWS Header and related information.
 */
public class JWSHeader {
    
    /**
     * Get JWS header value by header name.
     * <p>
     * JWS header name/key is case-sense.
     * 
     * @param jwsString
     * @param name
     * 
     * @return the JWS header value
     */
    public static String getHeader(String jwsString, String name) {
        JsonWebSignature jwsSign = new JsonWebSignature();
        try {
            jwsSign.setCompactSerialization(jwsString);
        } catch (JoseException e) {
            // Parse failure is reported as IllegalArgumentException, not JoseException.
            e.printStackTrace();
            throw new IllegalArgumentException("Malformed JWS Header!", e);
        }
        
        // Returns null when the header is absent; lookup is by exact, case-sensitive name.
        return jwsSign.getHeader(name);
    }
    
    /**
     * Get JWS header(s) as JSON string.
     * <p>
     * The result of this method is the JSON representation of all items in JWS Header.
     * 
     * @param jwsString
     * 
     * @return the JSON string of JWS header(s)
     */
    public static String getHeadersJsonString(String jwsString) {
        // Takes everything before the first dot as the header. With no dot, indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException.
        String b64urlHeader = jwsString.substring(0, jwsString.indexOf('.'));
        
        String header = null;
        try {
            // The header is not parsed or validated here, so the returned JSON is only as well
            // formed as the decoded bytes.
            header = new String(Base64Util.urlSafeDecode(b64urlHeader), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Malformed JWS Header!", e);
        }
        
        return header;
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        
    }

}
