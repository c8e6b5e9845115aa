/*
 * Command-line import of a raw secret key, given as hex, into a keystore entry. main requires all
 * eight options and stops at the first one missing. It then decodes the hex, cuts it to the
 * requested bit length, tags it with the given algorithm name and saves it under the alias with
 * its own key password.
 */
package com.pellera.jose.secret.util;

import com.pellera.jose.common.util.HexUtil;
import com.pellera.jose.common.util.MiscUtil;
import com.pellera.jose.key.KeyUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ImportSecretKey {

	static final String STORE_TYPE = "-storetype";
	static final String KEY_STORE = "-keystore";
	static final String STORE_PASS = "-storepass";
	static final String ALIAS = "-alias";
	static final String KEY_PASS = "-keypass";
	static final String KEY_SIZE = "-keysize";
	static final String KEY_ALG = "-keyalg";
	static final String KEY_MATERIAL = "-keymaterial";
			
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
		String keyAlias = MiscUtil.getPrefixedOption(ALIAS, args);
		if( keyAlias == null ){
			System.out.println("Key alias is not provided!");
			return;
		}
		String keyPw = MiscUtil.getPrefixedOption(KEY_PASS, args);
		if( keyPw == null ){
			System.out.println("Key password is not provided!");
			return;
		}
		String keySizeStr = MiscUtil.getPrefixedOption(KEY_SIZE, args);
		if( keySizeStr == null ){
			System.out.println("Key size is not provided!");
			return;
		}
		// Parsed outside the try block, so a non-numeric size throws NumberFormatException out of
		// main before the algorithm and material options are checked.
		int keySize = Integer.parseInt(keySizeStr);
		String alg = MiscUtil.getPrefixedOption(KEY_ALG, args);
		if( alg == null ){
			System.out.println("Key algorithm is not provided!");
			return;
		}
		String keyStr = MiscUtil.getPrefixedOption(KEY_MATERIAL, args);
		if( keyStr == null ){
			System.out.println("Key material is not provided!");
			return;
		}
		try {
			// Integer division in the spec below drops leftover bits, so -keysize 130 still takes
			// 16 bytes. The IllegalArgumentException for too little material is not caught here
			// and ends main with a stack trace.
			byte[] keyBytes = HexUtil.decode(keyStr);
			// keySize is in bits, as in keytool: 128 uses the first 16 bytes, and a size larger
			// than the decoded material throws IllegalArgumentException.
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, 0, keySize / Byte.SIZE, alg);
			SecretKey key = keySpec;
			// The key password protects this entry separately from the store password; the success
			// message prints only if saving returns without an exception.
			KeyUtil.saveSecretKey(key, keyStoreType, keyStoreFile, keyStorePw, keyAlias, keyPw);			
			System.out.println("Key is imported successfully!");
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
		}
	}

}
