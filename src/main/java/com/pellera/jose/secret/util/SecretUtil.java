/*
 * Stores a text secret in a keystore as a padded RC4 secret key entry and reads it back as bytes.
 * saveSecretToKeystore encodes the text as UTF-8 and fits it into 256 bytes, and
 * getSecretFromKeystore recovers it by cutting at the first zero byte. main picks one of the two
 * from the -op option, and both methods use the store password as the entry password too.
 */
package com.pellera.jose.secret.util;

import com.pellera.jose.common.util.MiscUtil;
import com.pellera.jose.key.KeyUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecretUtil {
	
	static final String STORE_TYPE = "-storetype";
	static final String KEY_STORE = "-keystore";
	static final String STORE_PASS = "-storepass";
	static final String SECRET_ALIAS = "-secretalias";
	static final String SECRET = "-secret";
	static final String OP = "-op";
	
	public static void saveSecretToKeystore( 
			String keyStoreFile, String keyStoreType, String keyStorePw, String secretAlias, 
			String secret ) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException{
		
		// the secret is stored as a zero-padded 256-byte RC4 key
		byte[] secretBytes = secret.getBytes("UTF-8");
		// Text longer than 256 bytes is cut to its first 256 bytes, which can split a multi-byte
		// character; "abc" becomes 3 bytes followed by 253 zeros.
		int length = secretBytes.length;
		byte[] keyBytes = new byte[256];
		if( length < 256 ){
			System.arraycopy(secretBytes, 0, keyBytes, 0, length);
			Arrays.fill(keyBytes, length, 256, (byte)0);
		}else{
			System.arraycopy(secretBytes, 0, keyBytes, 0, 256);
		}

		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "RC4");
		SecretKey key = keySpec;
		// The store password is passed again as the entry password, so getSecretFromKeystore must
		// use the same value for both.
		KeyUtil.saveSecretKey(key, keyStoreType, keyStoreFile, keyStorePw, secretAlias, keyStorePw);			
	}
	
	public static byte[] getSecretFromKeystore( 
			String keyStoreFile, String keyStoreType, String keyStorePw, String secretAlias
			) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException, UnrecoverableEntryException{
		SecretKey key =  KeyUtil.loadSecretKey(keyStoreType, keyStoreFile, keyStorePw, secretAlias, keyStorePw);
		byte[] keyBytes = key.getEncoded();
		// the secret ends at the first zero padding byte
		int size = 0;
		// Counting stops at the first zero, so a secret that itself contains a zero byte comes
		// back shortened there; a full 256-byte secret with no zero returns all 256.
		for( int i = 0; i < keyBytes.length; i++ ){
			if( keyBytes[i] != (byte)0 ){
				size++;	
			}else{
				break;
			}
		}
		byte[] secretBytes = new byte[size];
		System.arraycopy(keyBytes, 0, secretBytes, 0, size);
		return secretBytes;
	}
	
	public static void main(String[] args) {
		String keyStoreType = MiscUtil.getPrefixedOption(STORE_TYPE, args);
		if( keyStoreType == null ){
			System.out.println("Key store type is not provided!");
			return;
		}
		String keyStoreFile = MiscUtil.getPrefixedOption(KEY_STORE, args);
		if( keyStoreFile == null ){
			System.out.println("Key store file is not provided!");
			return;
		}
		String keyStorePw = MiscUtil.getPrefixedOption(STORE_PASS, args);
		if( keyStorePw == null ){
			System.out.println("Key store password is not provided!");
			return;
		}
		String secretAlias = MiscUtil.getPrefixedOption(SECRET_ALIAS, args);
		if( secretAlias == null ){
			System.out.println("secret alias is not provided!");
			return;
		}
		String op = MiscUtil.getPrefixedOption(OP, args);
		if( op == null ){
			System.out.println("Intended operation is not provided!");
			return;
		}
		// Only save needs -secret, and for save it names a file holding the secret, not the secret
		// itself.
		String secretPath = MiscUtil.getPrefixedOption(SECRET, args);
		if( secretPath == null && op.equalsIgnoreCase("save") ){
			System.out.println("secret is not provided!");
			return;
		}

		try {
			if( op.equalsIgnoreCase("save")){
				String secret = null;
				// FileReader decodes with the platform default charset before the text is
				// re-encoded as UTF-8 on save.
				BufferedReader reader = new BufferedReader( new FileReader(secretPath) );
			
				try{
					String line = reader.readLine();
					StringBuilder strBuf = new StringBuilder();
					// Line breaks are dropped, so a file "ab\ncd\n" yields the secret "abcd".
					while( line != null ){
						strBuf.append(line);
						line = reader.readLine();
					}
					secret = strBuf.toString();
				}finally{
					// Closed in finally so the file is released even if a read fails.
					reader.close();
				}
	    		saveSecretToKeystore(keyStoreFile, keyStoreType, keyStorePw, secretAlias, secret);		
				System.out.println("Secret is saved successfully!");
			}else if( op.equalsIgnoreCase("get") ){
				byte[] secretBytes = getSecretFromKeystore(keyStoreFile, keyStoreType, keyStorePw, secretAlias);
				// Bytes that no longer form valid UTF-8, such as a character split at the 256-byte
				// cut, decode as replacement characters.
				System.out.println("Secret is "+new String(secretBytes, "UTF-8"));
			}else{
				// Any op other than save or get, in any letter case, ends here without touching
				// the keystore.
				System.out.println("Unsupported Operation!");
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}catch (CertificateException e) {
			e.printStackTrace();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (UnrecoverableEntryException e) {
			e.printStackTrace();
		} 
	
	}

}
