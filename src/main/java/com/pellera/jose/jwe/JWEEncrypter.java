/*
 * Produces compact JWE strings with jose4j from a byte payload and a key fixed at construction.
 * The caller picks the key-management and content-encryption algorithms, and optionally
 * compression and extra header values. The three-argument encrypt delegates to the full one with
 * no compression and no extra headers. The main method encrypts sample JSON with an RSA public key
 * read from a certificate file.
 */
package com.pellera.jose.jwe;

import com.pellera.jose.alg.CompressAlgorithm;
import com.pellera.jose.alg.ContentEncryptAlgorithm;
import com.pellera.jose.alg.KeyEncryptAlgorithm;
import com.pellera.jose.key.KeyUtil;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.Set;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.lang.JoseException;
import org.jose4j.zip.CompressionAlgorithmIdentifiers;

public class JWEEncrypter {
	
	/**
	 * Only the constructors assign this key, and both reject null. Every encrypt call reuses it.
	 */
	private Key key;
	
	public JWEEncrypter(Key key) {
		
		if ( key==null ) {
			throw new IllegalArgumentException("key must be provided!");
		}
		
		this.key = key;
	}

	/**
	 * An RSAPublicKey argument selects this overload over the Key one, with the same effect.
	 */
	public JWEEncrypter(RSAPublicKey publicKey) {

		if ( publicKey==null ) {
			throw new IllegalArgumentException("public key must be provided!");
		}
		
		this.key = publicKey;
	}
	
	/**
	 * keyEnAlg and cntEnAlg must be non-null, because getName is called on them before any check.
	 * The check below covers only a null or empty name.
	 */
	public String encrypt(KeyEncryptAlgorithm keyEnAlg, ContentEncryptAlgorithm cntEnAlg, 
			CompressAlgorithm zipAlg, Map<String, String> extraHeaders,
			byte[] content) {
		
		String keyEncryptAlg = keyEnAlg.getName();
		String contentEncryptAlg = cntEnAlg.getName();
		
		if ( keyEncryptAlg==null || keyEncryptAlg.isEmpty() 
				|| contentEncryptAlg==null
				|| contentEncryptAlg.isEmpty() ) {

			throw new IllegalArgumentException("Key Encryption Algorithm and Content Encryption Algorithm must be provided!");
		}
		
		JsonWebEncryption jweForEncrypt = new JsonWebEncryption();
		
		jweForEncrypt.setPlaintext(content);
		
		jweForEncrypt.setAlgorithmHeaderValue(keyEncryptAlg);
		jweForEncrypt.setEncryptionMethodHeaderParameter(contentEncryptAlg);
		
		// The key must suit the chosen "alg"; if not, getCompactSerialization throws
		// JoseException, which becomes RuntimeException below.
		jweForEncrypt.setKey(this.key);
		
		// Any non-empty compression algorithm name selects DEFLATE
		if ( zipAlg!=null ) {
			String compressAlg = zipAlg.getName();
			
			if ( compressAlg!=null && !compressAlg.isEmpty() ) {
				
				jweForEncrypt.setCompressionAlgorithmHeaderParameter(CompressionAlgorithmIdentifiers.DEFLATE);
			}
		}
		
		// Entries with a null or empty name or value are skipped, and "kid" is matched
		// case-insensitively. For example, {"KID":"k1","x":""} writes kid=k1 and drops x. These
		// entries are applied after alg, enc and zip, so an entry with one of those names replaces
		// the value set above.
		if ( extraHeaders!=null && !extraHeaders.isEmpty() ) {
			
			Set<String> nameSet = extraHeaders.keySet();
			
			for(String name: nameSet) {
				
				if ( name==null || name.isEmpty() ) {
					continue;
				}
				String value = extraHeaders.get(name);
				
				if ( value==null || value.isEmpty() ) {
					continue;
				}
				
				if ( JWEHeader.KEY_ID.equalsIgnoreCase(name) ) {
					jweForEncrypt.setKeyIdHeaderValue(value);
				} else {
					jweForEncrypt.setHeader(name, value);
				}
				
			}
		}
				
		try {
			
			// Encryption happens here, when the compact form is first built, not when the
			// plaintext and key are set.
			String jweString = jweForEncrypt.getCompactSerialization();
			
			return jweString;

		} catch (JoseException e) {
			throw new RuntimeException("JWE Encryption failed!", e);
		} 	
		
	}
	
	public String encrypt(KeyEncryptAlgorithm keyEnAlg, ContentEncryptAlgorithm cntEnAlg, 
			byte[] content) {
		
		// Passing null for both compression and headers skips both optional blocks in the full
		// encrypt.
		return encrypt(keyEnAlg, cntEnAlg, null, null, content);
	}
	
	public static void main(String[] args) {
		
		String certFile = "C:\\Users\\devuser\\Documents\\tasks\\openApi\\layer7\\test\\"
				+ "dfsJWTIssuerCert.cer";
		
		try {
			RSAPublicKey publicKey = KeyUtil.loadRSAPublicKeyFromCertFile(certFile);
			
			JWEEncrypter encrypter = new JWEEncrypter(publicKey);
			
			// The payload is encrypted as UTF-8 bytes of JSON text.
			byte[] content = ("{\"PAN\":6011234567891011,\"SSN\":39011248,\"Birthday\":\"10-21-1970\", "
					+ "\"TokenId\":\"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-=`~!@#$%^&*()_+\"}").getBytes("UTF-8");
			
			String encrypted = encrypter.encrypt(KeyEncryptAlgorithm.RSA1_5, 
					ContentEncryptAlgorithm.A128CBC_HS256, content);	
			
			System.out.println("Encrypted Text:\n"+encrypted);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			
		}
		

	}

}
