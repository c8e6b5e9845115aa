/*
 * Holds one secret fetched from a vault as raw string material plus its id, properties, type and
 * creation time, and turns that material into a typed object on first request. getSecret converts
 * once through convertToRequiredSecretType and reuses the result, while equality and hashing rest
 * on id and material only.
 */
package com.pellera.jose.secret.management;

import com.pellera.jose.common.util.HexUtil;
import com.pellera.jose.key.KeyUtil;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Objects;
import java.util.Properties;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecretContent {
	private String id = null;
	private String secretMaterial = null;
	/**
	 * Converted form of secretMaterial; it stays null until getSecret first succeeds, and a failed
	 * conversion leaves it null so the next call tries again.
	 */
	private Object secret = null;
	private Properties properties = null;
	private SecretType type = null;
	private long timestamp = 0L;
	
	/**
	 * Leaves every field null and the timestamp at 0, so getSecret then returns the null material
	 * unchanged.
	 */
	public SecretContent(){}
	
	public SecretContent(String id,
			             String secretMaterial, 
						 Properties properties,
						 SecretType type) {
		this.id = id;
		this.secretMaterial = secretMaterial;
		this.properties = properties;
		this.type = type;
		// Creation time in epoch milliseconds, taken here rather than passed in.
		this.timestamp = System.currentTimeMillis();
	}
	
	public SecretType getType(){
		return type;
	}

	public String getId() {
		return id;
	}

	public Object getSecret() throws SecretContentException {
		if(secret == null) {
			secret = convertToRequiredSecretType(secretMaterial,type);
		}
		return secret;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getSecretMaterial() {
		return secretMaterial;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * A null type, PASSWORD and any type not listed keep the material as a plain String; only the
	 * two key types parse it.
	 */
	private static Object convertToRequiredSecretType(String secretMaterial,SecretType requiredType) throws SecretContentException {
		if(requiredType == null) return secretMaterial;
		
		switch(requiredType) {
			case PASSWORD:
			    return secretMaterial;
			    
			case ASYMMETRIC_RSA_PRIVATE_KEY:
			    try {
			        return KeyUtil.toRSAPrivateKey(secretMaterial);
			    } catch (NoSuchAlgorithmException e) {
			    	throw new SecretContentException("Failed to convert key material to RES private key!",e);
				} catch (InvalidKeySpecException e) {
					throw new SecretContentException("Failed to convert key material to RES private key!",e);
				}
		    case SYMMETRIC_AES_KEY:
			    // Material is read as hex, so for example 32 hex digits decode to 16 bytes, the
			    // size of an AES-128 key.
			    byte[] keyBytes = HexUtil.decode(secretMaterial);
			    SecretKey key = new SecretKeySpec(keyBytes, "AES");
			    return key;
		    default:
			    return secretMaterial;
		}
		
	}
	
	/**
	 * Equality covers only id and material, so two fetches of the same unchanged secret compare
	 * equal even with different timestamps; hashCode covers the same two fields.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof SecretContent) {
			SecretContent secretCnt = (SecretContent)o;
			//timestamp is not compared
			if(Objects.equals(id, secretCnt.getId()) && Objects.equals(secretMaterial, secretCnt.getSecretMaterial())) {
				return true;
			}else {
			    return false;
			}
		}else {
		    return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, secretMaterial);
	}

}
