/*
 * Stand-in for CyberArk's Password SDK (javapasswordsdk), which no registry serves.
 * The account that PasswordSDK matched, with its attributes.
 */
package javapasswordsdk;

import java.util.Map;

import javapasswordsdk.exceptions.PSDKException;

public class PSDKPassword {

	private final Map<String, String> attributes;

	PSDKPassword(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public String getAttribute(String name) throws PSDKException {
		return attributes.get(name);
	}

	public String getContent() {
		return attributes.get("Content");
	}

	public String getUserName() {
		return attributes.get("UserName");
	}

	public String getAddress() {
		return attributes.get("Address");
	}

	public String getDatabase() {
		return attributes.get("Database");
	}

	public String getPolicyID() {
		return attributes.get("PolicyID");
	}
}
