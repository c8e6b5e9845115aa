/*
 * Emulates the CyberArk provider by looking secrets up in a local JSON vault file instead of
 * calling the password SDK. The static initializer parses the file named by the
 * SECRET_VAULT_FILE_PATH system property once per class load. It keeps either the file's "secrets"
 * node or the load failure in static fields shared by every instance. initSecretRequest accepts
 * only predefined request property names, turns them into name=value pairs and derives the request
 * id. The inner FileSecretRequest then scans the records, derives each record's id from its
 * requestProperties the same way, and for the first match decrypts the Base64 "secret" and copies
 * its responseProperties.
 */
package com.pellera.jose.secret.management.cyberark;

import com.pellera.jose.common.util.Base64Util;
import com.pellera.jose.secret.management.SecretContent;
import com.pellera.jose.secret.management.SecretContentException;
import com.pellera.jose.secret.management.SecretRequest;
import com.pellera.jose.secret.management.SecretRequestException;
import com.pellera.jose.secret.management.SecretType;
import com.pellera.jose.secret.management.SecretUnderChangeException;
import com.pellera.jose.secret.management.SecretVaultProvider;
import com.discoverfinancial.ecc.config.util.EncryptionEngine;
import com.discoverfinancial.ecc.config.util.EncryptionException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Secret Vault Provider to resolve secrets from CyberArk Emulator Secret Vault
 */
public class CyberArkEmulatorSecretVaultProvider implements SecretVaultProvider {
	//Logger for this class
    private static final Logger logger = LoggerFactory.getLogger(CyberArkEmulatorSecretVaultProvider.class);
	//Name of system property of the file path associated with CyberArk Secret Vault
	public static final String SECRET_FILE_PATH_PARAM="SECRET_VAULT_FILE_PATH";
	//List of Secret Definitions loaded from secret vault file
	private static JsonNode secretsNode = null;
	//Exception is set if loading secret vault file fails
	private static Exception loadSecretsException = null;
	
	/**
	 * Parses the vault file into secretsNode, or sets loadSecretsException when the file can't be
	 * read or parsed or has no top-level "secrets" field. Afterwards exactly one of the two fields
	 * is non-null, and getSecretFromSecretProvider relies on that.
	 */
	private static void loadSecrets(){
		String secretVaultFilePath = System.getProperty(SECRET_FILE_PATH_PARAM);
		JsonParser jParser = null;
		try{
			JsonFactory jsonFactory = new JsonFactory();
			// If the system property is unset, new File(null) throws NullPointerException, and the
			// Throwable catch below records it like any other load failure.
			jParser = jsonFactory.createJsonParser(new File(secretVaultFilePath));
			jParser.setCodec(new ObjectMapper());
			JsonNode rootNode = jParser.readValueAsTree();
			if( rootNode != null ){
				secretsNode = rootNode.get("secrets");
			}
			if( secretsNode == null ){
				loadSecretsException = new SecretVaultException("No secrets are defined in CyberArk Emulator Secret Vault!");
			}
		}catch(Throwable e){
			// Catching Throwable means a bad vault file never stops the class from loading; the
			// error is kept and raised on every later lookup instead.
			loadSecretsException = new SecretVaultException("Failed to load secrets from CyberArk Emulator Secret Vault!", e);
		}finally{
			// Closing the parser also closes the vault file it opened.
			try{
				if( jParser != null ) jParser.close();
			}catch(IOException ignore){}
		}
	}
	
	static{
		// load secret file to get secret definitions
		loadSecrets();
	}

	/**
	 * Inner, non-static class that reads the enclosing provider's id, type and responsePropKeys,
	 * so it only works after initSecretRequest has set them.
	 */
	private class FileSecretRequest {	
		private FileSecretRequest(SecretType type){
		}
		
		/**
		 * Derives one vault record's id: each field of its requestProperties with a non-empty text
		 * value becomes "name=value", and the list goes to SecretRequest.requestId with the
		 * caller's type, mirroring how the caller's id is built. For example
		 * {"AppDescs.AppID":"app1","Reason":""} yields ["AppDescs.AppID=app1"].
		 */
		private String generatePropsId(JsonNode propsNode) throws SecretRequestException {
			List<String> validRequestPropsList = new ArrayList<String>();
			if( propsNode != null ){
				Iterator<String> reqPropNames = propsNode.getFieldNames();
				if( reqPropNames != null ){
					while( reqPropNames.hasNext() ){
						String propName = reqPropNames.next();
						if( propName != null ){
							JsonNode valNode = propsNode.get(propName);
							if( valNode != null ){
								String val = valNode.getValueAsText();
								if( val != null && !val.isEmpty() ){
									validRequestPropsList.add(propName + "=" + val);
								}
							}
						}	
					}
				}
			}

			if( validRequestPropsList.size() > 0 ){
				// Full request parameters expression are used to generate id for secret
				return SecretRequest.requestId(
						validRequestPropsList, 
						CyberArkEmulatorSecretVaultProvider.this.type);
			}else{
				// Nothing in getSecretFromSecretProvider catches this, so one record whose
				// requestProperties hold no usable value ends the whole search with this
				// exception, even if a later record would match.
				throw new SecretRequestException("Defined secret is not associated with request properties!");
			}
		}
		
		/**
		 * Linear search over the vault records. It returns the first record whose derived id
		 * equals the caller's id and whose "secret" is present, or null when no record matches.
		 */
		public SecretContent getSecretFromSecretProvider() throws SecretRequestException, SecretUnderChangeException, SecretContentException {
			if( loadSecretsException != null ){
				throw new SecretRequestException("Secret Vault can't be resolved!", loadSecretsException);
			}
			try {
				// get secret for the given request
				Iterator<JsonNode> secretsList = secretsNode.getElements();
				if( secretsList != null ){
					while( secretsList.hasNext() ){
						JsonNode secretNode = secretsList.next();
						if( secretNode != null ){
							JsonNode requestPropsNode = secretNode.get("requestProperties");
							if( requestPropsNode != null ){
								String requestId = generatePropsId(requestPropsNode);
								if( requestId.length() > 0 ){
									// Check if request Id match to given request Id
									if( CyberArkEmulatorSecretVaultProvider.this.id.equals(requestId) ){
										JsonNode secretMaterialNode = secretNode.get("secret");
										// A matching record without a "secret" field is passed
										// over, and the scan moves on to the next record.
										if( secretMaterialNode != null ){
											String secretMaterial = decryptSecret(secretMaterialNode.getValueAsText());
											// A record that matches but decrypts to an empty
											// string fails the lookup outright; later records are
											// not tried.
											if( secretMaterial != null && secretMaterial.length() > 0 ){
												JsonNode responsePropsNode = secretNode.get("responseProperties");
												Properties responseProps = getResponseProperty(responsePropsNode);
												SecretContent secretContent = new SecretContent(
														CyberArkEmulatorSecretVaultProvider.this.id,
														secretMaterial,
														responseProps,
														CyberArkEmulatorSecretVaultProvider.this.type);
												return secretContent;
											}else{
												throw new SecretContentException(
														"No secret found for requestId=" + CyberArkEmulatorSecretVaultProvider.this.id);
											}
										}
									}else{
										if (logger.isDebugEnabled()) {
											logger.debug("Secret Record Id=" + requestId 
													+"| Given id=" + CyberArkEmulatorSecretVaultProvider.this.id);
										}
									}
								}
							}
						}
					}
				}
			}catch(IOException e){
				// UnsupportedEncodingException from decryptSecret is an IOException, so it
				// surfaces here as SecretUnderChangeException; decryption errors go to
				// SecretContentException below.
				throw new SecretUnderChangeException(
						"Secret or Secret Vault is under changing or can't be resolved for requestId=" + CyberArkEmulatorSecretVaultProvider.this.id,
						e);
			}catch(EncryptionException e){
				throw new SecretContentException(
						"No secret found for requestId=" + CyberArkEmulatorSecretVaultProvider.this.id,
						e);
			}
			
			// no secret found
			return null;
		}
		
		/**
		 * Reverses the vault encoding: trims surrounding whitespace, Base64-decodes, decrypts the
		 * bytes with EncryptionEngine and reads the result as UTF-8.
		 */
		private String decryptSecret(String encryptedSecret) throws EncryptionException, UnsupportedEncodingException {
			String b64EncSecret = encryptedSecret.trim();
			byte[] encSecret = Base64Util.decode(b64EncSecret);
      byte[] secretBytes =  EncryptionEngine.decrypt(encSecret);
      String secret = new String(secretBytes,"UTF-8");
			return secret;
		}
		
		private String getResponsePropertyValue(JsonNode propsNode, String propName) {
			JsonNode valNode = propsNode.get(propName);
    	if( valNode != null ){
    		String val = valNode.getValueAsText();
    		return val;
    	}
      
      return null;
		}
		
		/**
		 * Chooses which responseProperties of the matched record to return, dropping empty values
		 * either way. With caller-supplied responsePropKeys, only fields named there are copied;
		 * with none, only Address, Database, PolicyID and UserName are copied. Example: record
		 * {"Address":"h1","Database":"db1","Port":"5432"} with keys ["Database","Port"] gives
		 * {Database=db1, Port=5432}, and with no keys gives {Address=h1, Database=db1}.
		 */
		private Properties getResponseProperty(JsonNode propsNode) throws SecretRequestException {
			Properties props=new Properties();
			if( propsNode != null ){
				Iterator<String> reqPropNames = propsNode.getFieldNames();
				if( reqPropNames != null ){
					if( CyberArkEmulatorSecretVaultProvider.this.responsePropKeys != null 
							&& CyberArkEmulatorSecretVaultProvider.this.responsePropKeys.size() > 0 ){ 
						while( reqPropNames.hasNext() ){
							String propName = reqPropNames.next();
							if( propName != null 
									&& CyberArkEmulatorSecretVaultProvider.this.responsePropKeys.contains(propName)){
								String val = getResponsePropertyValue(propsNode, propName);
				    		if( val != null && !val.isEmpty() ){
				    			props.put(propName, val);
				    		}
							}
						}		
					}else{
						String val = getResponsePropertyValue(propsNode, CyberArkProperties.PROPERTY_KEY_ADDRESS);
			    	if( val != null && !val.isEmpty() ){
			    		props.put(CyberArkProperties.PROPERTY_KEY_ADDRESS, val);
			    	}
			    	
			    	val = getResponsePropertyValue(propsNode, CyberArkProperties.PROPERTY_KEY_DATABASE);
			    	if( val != null && !val.isEmpty() ){
			    		props.put(CyberArkProperties.PROPERTY_KEY_DATABASE, val);
			    	}
			    	
			    	val = getResponsePropertyValue(propsNode, CyberArkProperties.PROPERTY_KEY_POLICY_ID);
			    	if( val != null && !val.isEmpty() ){
			    		props.put(CyberArkProperties.PROPERTY_KEY_POLICY_ID, val);
			    	}
			    	
			    	val = getResponsePropertyValue(propsNode, CyberArkProperties.PROPERTY_KEY_USERNAME);
			    	if( val != null && !val.isEmpty() ){
			    		props.put(CyberArkProperties.PROPERTY_KEY_USERNAME, val);
			    	}					
					}
				}
			}
			
			return props;
		}

	}

	private FileSecretRequest secretRequest = null;
	/**
	 * Request id, computed once by getRequestIdentifier and compared against each vault record's
	 * derived id.
	 */
	private String id = null;
	private Properties requestProps = null;
	private List<String> responsePropKeys = null;
	private List<String> validRequestPropsList = null;
	private SecretType type = null;
	
	/**
	 * Must run before getSecretFromSecretProvider: it stores the inputs, checks the property names
	 * and computes the id that records are matched against.
	 */
	@Override
	public void initSecretRequest(Properties requestProps, List<String> responsePropKeys, SecretType type) throws SecretRequestException {
		if( requestProps == null || requestProps.isEmpty() ){
			throw new IllegalArgumentException("The required request parameters are not provided! At least app.id must be provided");
		}
		
		// Assigned before the steps below, since setRequestProperties reads requestProps and
		// getRequestIdentifier reads type.
		this.requestProps = requestProps;
		this.responsePropKeys = responsePropKeys;
		this.type = type;
		
		this.secretRequest = new FileSecretRequest(type);
		validRequestPropsList = new ArrayList<String>();
		String nonPredefinedProps = setRequestProperties();
				
		// Any unknown name fails the whole request, listed comma-separated. Otherwise the id is
		// derived right away, because the inner request compares records against it.
		if( nonPredefinedProps != null && !nonPredefinedProps.isEmpty() ){
			throw new SecretRequestException(
					"Non Predefined Properties [" + nonPredefinedProps + "] has to be used in query property!"); 
		}
		// Generate Secret Request Identifier
		getRequestIdentifier();
	}

	/**
	 * Derives the id from validRequestPropsList on the first call and caches it. A second
	 * initSecretRequest on the same instance therefore keeps the first id.
	 */
	@Override
	public String getRequestIdentifier() throws SecretRequestException {
		if( this.id == null ){
			if( validRequestPropsList.size() > 0 ){
				// Full request parameters expression are used to generate id for secret
				this.id = SecretRequest.requestId(
						validRequestPropsList, 
						this.type);
				return this.id;
			}else{
				throw new SecretRequestException( 
						"Request Id can't be resolved because the required request parameters are not provided! At least application Id must be provided");
			}
		}else{
			return this.id;
		}
	}

	@Override
	public SecretContent getSecretFromSecretProvider() throws SecretRequestException, SecretUnderChangeException, SecretContentException {
		return this.secretRequest.getSecretFromSecretProvider();
	}
	
	/**
	 * Sorts request properties: entries whose getProperty value is null are skipped, and accepted
	 * names join validRequestPropsList as "name=value". Unknown names are returned
	 * comma-separated, so {AppDescs.AppID=app1, Foo=x} adds "AppDescs.AppID=app1" and returns
	 * "Foo".
	 */
	private String setRequestProperties() {
        Set<Object> propKeys = this.requestProps.keySet();
        StringBuilder nonPredfinedProps = new StringBuilder();
        for( Object propKey : propKeys ){
        	if( propKey != null ){
        		String value = (String)this.requestProps.getProperty((String)propKey);
				if( value != null ){
					Object key = setRequestProperty(propKey, value);
					if( key == null ){
						nonPredfinedProps.append(propKey).append(',');
						continue;
					}else{
						validRequestPropsList.add(propKey + "=" + value); 
					}
				} 
        	}
		}
        // Drops the trailing comma, so "Foo,Bar," becomes "Foo,Bar"; with no unknown names the
        // result is "".
        int length = nonPredfinedProps.length();
        if( length > 0 ){
        	nonPredfinedProps.deleteCharAt(length-1);
        }
        return nonPredfinedProps.toString();
    }

	private Object setRequestProperty(
            Object propKey,
            String value) {
        return setPredefinedRequestProperty(
                propKey,
                value);
    }

    /**
     * Here this only classifies names: a predefined key returns itself and any other name returns
     * null. Nothing is stored, since matching uses only the id built from the pairs.
     */
    private Object setPredefinedRequestProperty(
            Object propKey,
            String value) {
    	String key = (String)propKey;
    	if( CyberArkProperties.PROPERTY_KEY_ADDRESS.equals(key) ){
    		return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_APP_ID.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_CONN_PORT.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_CONN_TIMEOUT.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_DATABASE.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_FOLDER_PATH.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_OBJECT_NAME.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_POLICY_ID.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_QUERY.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_QUERY_FORMAT.equals(key) ){
			if( CyberArkProperties.PROPERTY_VALUE_QUERY_FORMAT_EXACT.equals(value) ){

			}else if( CyberArkProperties.PROPERTY_VALUE_QUERY_FORMAT_REGEXP.equals(value) ){

			}
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_REASON.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_SAFE_NAME.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_USERNAME.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_FAIL_ON_PASSWORDCHANGE.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_NOT_SENDHASH.equals(key) ){
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_SECRET_FILE_PATH.equals(key) ){
			return propKey;
		}else if( SecretRequest.PROPERTY_KEY_FAIL_ON_PASSWORDCHANGE_RETRY_COUNT.equals(key)
				|| SecretRequest.PROPERTY_KEY_FAIL_ON_PASSWORDCHANGE_RETRY_INTERVAL.equals(key) ){
			// Read by SecretRequest for its retry; nothing to set here.
			return propKey;
		}else{
			return null;
		}
    }

}
