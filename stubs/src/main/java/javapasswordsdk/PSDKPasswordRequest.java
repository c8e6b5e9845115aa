/*
 * Stand-in for CyberArk's Password SDK (javapasswordsdk), which no registry serves.
 * A password request: each setter records its attribute under the name PasswordSDK matches on.
 */
package javapasswordsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PSDKPasswordRequest {

	final Map<String, String> attributes = new HashMap<String, String>();
	PasswordQueryFormat queryFormat = PasswordQueryFormat.EXACT;
	boolean failRequestOnPasswordChange = false;

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAppID(String value) {
		setAttribute("AppDescs.AppID", value);
	}

	public void setSafe(String value) {
		setAttribute("Safe", value);
	}

	public void setFolder(String value) {
		setAttribute("Folder", value);
	}

	public void setObject(String value) {
		setAttribute("Object", value);
	}

	public void setUserName(String value) {
		setAttribute("UserName", value);
	}

	public void setAddress(String value) {
		setAttribute("Address", value);
	}

	public void setDatabase(String value) {
		setAttribute("Database", value);
	}

	public void setPolicyID(String value) {
		setAttribute("PolicyID", value);
	}

	public void setQuery(String value) {
		setAttribute("Query", value);
	}

	public void setReason(String value) {
		setAttribute("Reason", value);
	}

	// No server is contacted, so the connection settings are only recorded.
	public void setConnectionPort(String value) {
		setAttribute("ConnectionParms.Port", value);
	}

	public void setConnectionTimeout(String value) {
		setAttribute("ConnectionParms.Timeout", value);
	}

	public void setQueryFormat(PasswordQueryFormat queryFormat) {
		this.queryFormat = queryFormat;
	}

	public void setFailRequestOnPasswordChange(boolean failRequestOnPasswordChange) {
		this.failRequestOnPasswordChange = failRequestOnPasswordChange;
	}

	// Every attribute of the matched account is returned, so the list is not needed.
	public void setRequiredProperties(ArrayList<String> requiredProperties) {
	}
}
