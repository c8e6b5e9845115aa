/*
 * Holds the standard JWE header fields as a serializable bean. One constructor picks alg and enc
 * out of header JSON text by splitting on commas and colons. The static helpers read the header of
 * a compact JWE string either through jose4j or by decoding its first segment. JWEEncrypter uses
 * KEY_ID to spot the "kid" entry among its extra headers.
 */
package com.pellera.jose.jwe;

import com.pellera.jose.common.util.Base64Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.lang.JoseException;

public class JWEHeader implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String KEY_ID = "kid";
	
	private String alg;
	
	private String enc;
	
	private String typ;
	
	private String cty;
	
	private String zip;
	
	private String kid;
	
	public JWEHeader(){
		
	}
	
	/**
	 * Only alg and enc are filled in; the other fields stay null. Worked example:
	 * {"alg":"RSA1_5","enc":"A128CBC-HS256"} splits on ',' into {"alg":"RSA1_5" and
	 * "enc":"A128CBC-HS256"}. The first part splits on ':' into {"alg" and "RSA1_5". getValue then
	 * yields RSA1_5. The second part yields A128CBC-HS256 once the trailing quote and brace are
	 * cut off.
	 */
	public JWEHeader(String jweJsonHeaderString){
		
		if ( jweJsonHeaderString==null ) {
			throw new IllegalArgumentException("JWE JSON Header String can't be null!");
		}
		
		String[] parts = jweJsonHeaderString.split("\\,");
		
		for (String part : parts) {
			
			String[] pieces = part.split("\\:");
			
			if ( pieces[0]!=null ) {
				
				// A part matches when its key text contains "alg" anywhere, not only when it
				// equals it.
				if ( pieces[0].indexOf("alg")>=0  && 
						pieces.length>1 && pieces[1].length()>=2 ) {
					
					this.alg = getValue(pieces[1]);
					continue;
				}
				
				if ( pieces[0].indexOf("enc")>=0  && 
						pieces.length>1 && pieces[1].length()>=2 ) {
					
					this.enc = getValue(pieces[1]);
					continue;
				}
			}
		}
	}
	
	/**
	 * Drops the first character (the opening quote) and everything from the last quote on. Input
	 * with no quote after its first character makes lastIndexOf return -1, and substring then
	 * throws.
	 */
	private String getValue(String validField) {
		
		String value = validField.trim().substring(1);
		int i = value.lastIndexOf("\"");
		value = value.substring(0, i);
		
		return value.trim();
	}
	
	/**
	 * kid is not a parameter here and stays null until setKid is called.
	 */
	public JWEHeader(String alg, String enc, String typ, String cty, String zip){
		this.alg = alg;
		this.enc = enc;
		this.typ = typ;
		this.cty = cty;
		this.zip = zip;
	}
	
	public String getAlg() {
		return alg;
	}

	public void setAlg(String alg) {
		this.alg = alg;
	}

	public String getEnc() {
		return enc;
	}

	public void setEnc(String enc) {
		this.enc = enc;
	}

	public String getTyp() {
		return typ;
	}

	public void setTyp(String typ) {
		this.typ = typ;
	}

	public String getCty() {
		return cty;
	}

	public void setCty(String cty) {
		this.cty = cty;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getKid() {
		return kid;
	}

	public void setKid(String kid) {
		this.kid = kid;
	}
	
	/**
	 * Parses the whole compact string with jose4j and returns the named header, or null if it is
	 * absent. A parse failure becomes IllegalArgumentException.
	 */
	public static String getHeader(String jweString, String name) {
		
		JsonWebEncryption jwe = new JsonWebEncryption();
		
		try {
			jwe.setCompactSerialization(jweString);
		} catch (JoseException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Malformed JWE Header!", e);
		} 
		
		return jwe.getHeader(name);
	}
	
	public static String getHeadersJsonString(String jweString) {
		// the b64url header is the part before the first "."
		String b64urlHeader = jweString.substring(0, jweString.indexOf('.'));
	
		try {
			// The decoded header bytes are read as UTF-8 JSON text.
			return new String(Base64Util.urlSafeDecode(b64urlHeader), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Malformed JWE Header!", e);
		}
		
				
	}
}
