/*
 * Decrypts compact-serialized JWE strings with jose4j, using one key fixed at construction. Only
 * the key-management and content-encryption algorithms listed in the two whitelists are accepted.
 * Each decrypt call builds a new JsonWebEncryption, sets the constraints, parses the string, sets
 * the key and reads the plaintext. Every jose4j failure there comes out as RuntimeException. The
 * main method loads an RSA private key from a PKCS12 keystore and decrypts a sample token.
 */
package com.pellera.jose.jwe;

import com.pellera.jose.alg.ContentEncryptAlgorithm;
import com.pellera.jose.alg.KeyEncryptAlgorithm;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;

import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.lang.JoseException;

public class JWEDecrypter {
	
	/**
	 * These are the accepted "alg" header values. A token naming any other key-management
	 * algorithm fails in decrypt.
	 */
	private static final String[] supportedKeyEnAlgs = 
			{
					KeyEncryptAlgorithm.DIR.getName(),
		            KeyEncryptAlgorithm.A128KW.getName(),
		            KeyEncryptAlgorithm.A256KW.getName(),
		            KeyEncryptAlgorithm.RSA1_5.getName(),
		            KeyEncryptAlgorithm.RSA_OAEP.getName(),
		            KeyEncryptAlgorithm.ECDH_ES.getName(),
		            KeyEncryptAlgorithm.ECDH_ES_A128KW.getName(),
		            KeyEncryptAlgorithm.ECDH_ES_A256KW.getName()
			};
	/**
	 * These are the accepted "enc" header values, checked separately from "alg".
	 */
	private static final String[] supportedCntEnAlgs = 
		{
				ContentEncryptAlgorithm.A128CBC_HS256.getName(),
				ContentEncryptAlgorithm.A128GCM.getName(),
				ContentEncryptAlgorithm.A256CBC_HS512.getName(),
				ContentEncryptAlgorithm.A256GCM.getName()
		};
	
	/**
	 * Only the constructors assign this field, and both reject null. Every decrypt call on this
	 * instance uses the same key.
	 */
	private Key key;
	
	/**
	 * A PrivateKey argument, such as an RSAPrivateKey, selects this overload because it is more
	 * specific than Key. It stores the key exactly as the Key constructor does.
	 */
	public JWEDecrypter(PrivateKey privateKey) {
		
		if ( privateKey==null ) {
			throw new IllegalArgumentException("private key must be provided!");
		}
		
		this.key = privateKey;
	}
	
	/**
	 * Takes any Key, such as a symmetric key for DIR or the AES key-wrap algorithms.
	 */
	public JWEDecrypter(Key key) {
		
		if ( key==null ) {
			throw new IllegalArgumentException("key must be provided!");
		}
		
		this.key = key;
	}
	
	public byte[] decrypt(String jweString) {
		
		JsonWebEncryption jweForDecrypt = new JsonWebEncryption();
		// The constraints are set before parsing and decrypting, so they apply to whatever header
		// the string carries.
		jweForDecrypt.setAlgorithmConstraints(new AlgorithmConstraints(
				AlgorithmConstraints.ConstraintType.WHITELIST, supportedKeyEnAlgs));
		jweForDecrypt.setContentEncryptionAlgorithmConstraints(new AlgorithmConstraints(
				AlgorithmConstraints.ConstraintType.WHITELIST, supportedCntEnAlgs));
		
		try {
			// Parses the five dot-separated parts. A string that cannot be parsed throws
			// JoseException, which is wrapped here.
			jweForDecrypt.setCompactSerialization(jweString);
		} catch (JoseException e) {
			
			throw new RuntimeException("The given JWE serialized string is in mulformat!", e);
		} 
		
		
		jweForDecrypt.setKey(this.key);
		
		byte[] decryptedBytes = null;
		try {
			// The actual decryption and integrity check happen here. A wrong key, altered
			// ciphertext or an algorithm outside the whitelists throws JoseException.
			decryptedBytes = jweForDecrypt.getPlaintextBytes();
		} catch (JoseException e) {
			throw new RuntimeException("JWE decryption failed for JWT String "+jweString, e);
		}
		
		return decryptedBytes;
	}

	public static void main(String[] args) {
		
		String keyStoreFile = "C:\\Users\\devuser\\Documents\\tasks\\openApi\\layer7\\test\\"
				+ "dfsJWTIssuerPrivateKey.p12";
		
		FileInputStream inStream = null;
		try {
			
			KeyStore keystore = KeyStore.getInstance("PKCS12");
			inStream = new FileInputStream(keyStoreFile);
			keystore.load( inStream, "password".toCharArray());
			// A missing alias gives null, which the constructor rejects with
			// IllegalArgumentException. An entry that is not an RSA key fails the cast with
			// ClassCastException.
			RSAPrivateKey privateKey = (RSAPrivateKey) keystore.getKey("dfs.jwt.dev.issuer", "password".toCharArray());

			JWEDecrypter decripter = new JWEDecrypter(privateKey);
			
			String encrypted = 
					"eyJhbGciOiJSU0ExXzUiLCJlbmMiOiJBMTI4Q0JDLUhTMjU2In0."
					+ "KqraZdj8K0rBZcT7OvMj6q-Y8Ht1VGHluPVQUF4WR7S7r3jgwjSXMeDXNn0WGPT2ziyuN4j_YO9ef8uYKPVgJcf4ol5gkGAoPKWjL62b"
					+ "KGlYsbaCe8Zfo7f6KRl1txvRfgCSRYAuBYW6FAzl8pY-t2tD1OCD9gA30j0FsX865Jy_DwMV6ppSZGYDOdxxSc76MT6aeLw648R4S2Ky"
					+ "celTTci7ApSCtnfKHD2GdfvpBnjUdZQWrE5GM8ahclPbSyRZl_VREfs9Rmqz_z_ODzCIGjF09j-bkSkmZOKM1VSjuu72f9VOmU6xuxw"
					+ "gUQiQ2yPle8sx4yjCI102MSF3Em8d0A."
					+ "PBicU0BBkhetKh2Vfvh_hg."
					+ "sf55oyjdNL5QMQngPVFpNAX24enkD5iIm8IPTIU4c7-gTJb3_1q5ca_dEqBOQY_OHSHwhpVvpCQZN7YdB3"
					+ "oQ5HncyHJA0YvBfBfotHAlNWHkRsq2iY4ta8lcvNIV2b0WdiBVznATy1rlhBPpAfiXiDfyKQMqACp3g714Ht"
					+ "kPpJgZ5ZbXUC3dBap0OcpKCOfh7w0BKKwaWT7Nq2YtcEojuw."
					+ "q9TaednIh6fTRNj7o0_18g";
			
			encrypted = 
					"eyJhbGciOiJSU0ExXzUiLCJlbmMiOiJBMTI4Q0JDLUhTMjU2In0."
					+ "iR2xxdusQA3bMs2kGaICyC38NVreblVcmcgNwK2nbyLw7JI2rFnNCtZ2q6yr-hd6Vg-HkuCQD4Z0xUlbTd_L_fUnMiW"
					+ "IRs20_wiJTaSsWJX4tTUrpJeieEg9QD-TQTXWgrryhL1xEGRi3QvNSZ5r01WLsjgdUpJbSMPap85t05Wy"
					+ "KfPpRwCIl0T8tdkfoyt6Zwbyjx1b3K5hlMjXyBg09uxgdeX4qkUsI690jHyhTwDqoocm0cOiJ4oGRXK_q35EP8frPgAgnmnrSWYgVCbyOpSO"
					+ "Okp4o-yFEHbChccNcNVNly4iglGFt-pAyhqnNM6uSJiFyUcHM2Cdwcvm94IFvQ."
					+ "uET6b5c952ulbo9JSUh8WA."
					+ "BfHFNXVZugVmQLJ-Z2M9LOKd3jkJPy7t4pjC-_imQBtFTv929isAUEupvjcOiPqTrAvphDoPBwkpfiWTzpJvBgj1jdt1XhrAve-z"
					+ "7v6pLrxpnDd42TRukOIpNHvhYYRSuGXWuRlSSw2nuoAqLbjvs58_EfZHSATOY20Ut66cib_nuMPc7QjwVKAM_h_2CNnVhefO1v_Vofjjy4G"
					+ "LDigkJA."
					+ "ZE9oBZ0Dam_sCCzVHUUPhA";

			byte[] decrypted = decripter.decrypt(encrypted);
			
			// The plaintext bytes are decoded as UTF-8 only for printing.
			System.out.println("Decrypted Text:\n"+(new String(decrypted, "UTF-8")));
			
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null) inStream.close();
			} catch (IOException ignore) {}
		}
		

	}

}
