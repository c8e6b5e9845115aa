package com.pellera.jose.secret.management.cyberark;

/**
 * This interface defines all predefined and used properties for CyberArk Secret Provider
 */
public interface CyberArkProperties {
	/****
	 ***** For secrets retrieval property key
	 **/
	// Application Id Property key
    final public static String PROPERTY_KEY_APP_ID = "AppDescs.AppID";
    
    // Path to CLI App Provider's Credentials Safe
    final public static String PROPERTY_KEY_SECRET_FILE_PATH = "AppDescs.CredFilePath";
    
    // Required Response Properties 
    final public static String PROPERTY_KEY_REQED_RESPONSE_PROPS = "RequiredProps";
    
    /***
     ****** For secrets retrieval property key
     **/
    // The query that describes the search criteria for the password, Based on LDAP query
	final public static String PROPERTY_KEY_QUERY = "Query";
	
	// The type of format for the password object query. 
	final public static String PROPERTY_KEY_QUERY_FORMAT = "QueryFormat";
	
	// The reason for making this request, which will be audited with the other audit information
	final public static String PROPERTY_KEY_REASON = "Reason";
	
	// Connection Port Property key
    final public static String PROPERTY_KEY_CONN_PORT = "ConnectionParms.Port";

    // Connection Timeout Property key
    final public static String PROPERTY_KEY_CONN_TIMEOUT = "ConnectionParms.Timeout";
    
    // Password request optional properties
	// Don't Send Hash Property Key
    final public static String PROPERTY_KEY_NOT_SENDHASH = "DontSendHash";

    // Password request optional properties
    final public static String PROPERTY_KEY_FAIL_ON_PASSWORDCHANGE = "FailRequestOnPasswordChange";
    
 	/***
 	 ***** For all predefined properties names (Request and Response) which is case sensitive
 	 */
 	// SAFE Name Property key
    final public static String PROPERTY_KEY_SAFE_NAME = "Safe";

 	// Folder Path Property Key
 	final public static String PROPERTY_KEY_FOLDER_PATH = "Folder";

 	// Object Name Property Key
 	final public static String PROPERTY_KEY_OBJECT_NAME = "Object";

 	// User Name Property key
 	final public static String PROPERTY_KEY_USERNAME = "UserName";

 	// Address Property key
 	final public static String PROPERTY_KEY_ADDRESS = "Address";

 	// Database Property key
 	final public static String PROPERTY_KEY_DATABASE = "Database";

 	// Policy Id Property key
 	final public static String PROPERTY_KEY_POLICY_ID = "PolicyID";
 	
 	/***
	 ***** For Query Format property key values
	 */	
	// Exact query property value
	final public static String PROPERTY_VALUE_QUERY_FORMAT_EXACT = "exact";
	// Regular expression query property value
	final public static String PROPERTY_VALUE_QUERY_FORMAT_REGEXP = "regexp";
}
