/*
 * Command-line check that reads a secret key and a certificate from one keystore and prints them.
 * main requires all six options and stops with a message at the first one missing. It then loads
 * the key with its own password and prints its encoded bytes as hex, and only after that loads and
 * prints the certificate under a separate alias.
 */
package com.pellera.jose.secret.util;

import com.pellera.jose.common.util.HexUtil;
import com.pellera.jose.common.util.MiscUtil;
import com.pellera.jose.key.KeyUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;

public class CheckKeys {
	/**
	 * Option names looked up in args through MiscUtil.getPrefixedOption; both loads share the
	 * store type, file and store password.
	 */
	static final String STORE_TYPE = "-storetype";
	static final String KEY_STORE = "-keystore";
	static final String STORE_PASS = "-storepass";
	static final String KEY_ALIAS = "-keyalias";
	static final String KEY_PASS = "-keypass";
	static final String CERT_ALIAS = "-certalias";
	
	public static void main(String[] args ){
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
		String keyAlias = MiscUtil.getPrefixedOption(KEY_ALIAS, args);
		if( keyAlias == null ){
			System.out.println("Key alias is not provided!");
			return;
		}
		String keyPw = MiscUtil.getPrefixedOption(KEY_PASS, args);
		if( keyPw == null ){
			System.out.println("Key password is not provided!");
			return;
		}
		String certAlias = MiscUtil.getPrefixedOption(CERT_ALIAS, args);
		if( certAlias == null ){
			System.out.println("Certificate alias is not provided!");
			return;
		}
		
		try {
			SecretKey key = KeyUtil.loadSecretKey(keyStoreType, keyStoreFile, keyStorePw, keyAlias, keyPw);
			System.out.println("Field Level Encryption Key");
			System.out.println(HexUtil.encode(key.getEncoded()));
			System.out.println("\nGateway JWT Certificate");
			// Loaded after the key is printed, so a bad certificate alias still leaves the key
			// output on screen before the stack trace.
			Certificate cert = KeyUtil.loadCertificate(keyStoreType, keyStoreFile, keyStorePw, certAlias);
			System.out.println(cert.toString());
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}catch (CertificateException e) {
			e.printStackTrace();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (UnrecoverableEntryException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}
