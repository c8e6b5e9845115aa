/*
 * Stand-in for CyberArk's Password SDK (javapasswordsdk), which no registry serves.
 * Instead of asking a vault server, it looks the account up in the safe file that the request's
 * AppDescs.CredFilePath attribute names: Java properties of the form <account>.<attribute>=value,
 * read again at each call.
 */
package javapasswordsdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Map;
import java.util.Properties;

import javapasswordsdk.exceptions.PSDKException;
import javapasswordsdk.exceptions.PSDKRequestFailedOnPasswordChange;

public class PasswordSDK {

	private static final String[] MATCHED_ATTRIBUTES = {
		"Safe", "Folder", "Object", "UserName", "Address", "Database", "PolicyID"
	};

	public static PSDKPassword getPassword(PSDKPasswordRequest request) throws PSDKException {
		if (request.attributes.get("AppDescs.AppID") == null) {
			throw new PSDKException("AppDescs.AppID is required!");
		}
		for (Map<String, String> account : readAccounts(request.attributes.get("AppDescs.CredFilePath")).values()) {
			if (matches(request, account)) {
				if ("true".equals(account.get("PasswordChangeInProcess")) && request.failRequestOnPasswordChange) {
					throw new PSDKRequestFailedOnPasswordChange("The password is under change!");
				}
				return new PSDKPassword(account);
			}
		}
		throw new PSDKException("No password matches the request!");
	}

	private static boolean matches(PSDKPasswordRequest request, Map<String, String> account) {
		for (String name : MATCHED_ATTRIBUTES) {
			String value = request.attributes.get(name);
			if (value != null && !value.equals(account.get(name))) {
				return false;
			}
		}
		String query = request.attributes.get("Query");
		if (query != null) {
			for (String pair : query.split(";")) {
				int eq = pair.indexOf('=');
				String own = eq < 0 ? null : account.get(pair.substring(0, eq).trim());
				String value = eq < 0 ? null : pair.substring(eq + 1).trim();
				if (own == null || !(request.queryFormat == PasswordQueryFormat.REGEXP
						? own.matches(value) : own.equals(value))) {
					return false;
				}
			}
		}
		return true;
	}

	private static Map<String, Map<String, String>> readAccounts(String safeFile) throws PSDKException {
		if (safeFile == null) {
			throw new PSDKException("AppDescs.CredFilePath must name the safe file!");
		}
		Properties safe = new Properties();
		try {
			InputStream in = new FileInputStream(safeFile);
			try {
				safe.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new PSDKException("Can't read the safe file " + safeFile, e);
		}
		Map<String, Map<String, String>> accounts = new TreeMap<String, Map<String, String>>();
		for (String key : safe.stringPropertyNames()) {
			int dot = key.indexOf('.');
			if (dot > 0) {
				String account = key.substring(0, dot);
				if (!accounts.containsKey(account)) {
					accounts.put(account, new HashMap<String, String>());
				}
				accounts.get(account).put(key.substring(dot + 1), safe.getProperty(key));
			}
		}
		return accounts;
	}
}
