/*
 * Resolves secrets through the CyberArk Password SDK. initSecretRequest maps each predefined
 * request property onto a PSDKPasswordRequest, rejects unknown names and registers any response
 * property keys as required properties. getSecretFromSecretProvider sends that request and turns
 * the returned PSDKPassword into a SecretContent, mapping SDK failures and pending password
 * changes to the project's exceptions. The request id is derived lazily from the accepted
 * name=value pairs, and initSecretRequest must run before either other method.
 */
package com.pellera.jose.secret.management.cyberark;

import com.pellera.jose.secret.management.SecretContent;
import com.pellera.jose.secret.management.SecretContentException;
import com.pellera.jose.secret.management.SecretManagementHelper;
import com.pellera.jose.secret.management.SecretRequest;
import com.pellera.jose.secret.management.SecretRequestException;
import com.pellera.jose.secret.management.SecretType;
import com.pellera.jose.secret.management.SecretUnderChangeException;
import com.pellera.jose.secret.management.SecretVaultProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javapasswordsdk.PSDKPassword;
import javapasswordsdk.PSDKPasswordRequest;
import javapasswordsdk.PasswordQueryFormat;
import javapasswordsdk.PasswordSDK;
import javapasswordsdk.exceptions.PSDKException;
import javapasswordsdk.exceptions.PSDKRequestFailedOnPasswordChange;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Secret Vault Provider to resolve secrets from CyberArk Secret Vault
 */
public class CyberArkSecretVaultProvider implements SecretVaultProvider {
	//Logger for this class
    private static final Logger logger = LoggerFactory.getLogger(CyberArkSecretVaultProvider.class);
	
	//CyberArk Password SDK request
	private PSDKPasswordRequest passRequest = null;
	//Resolved secret request id
	private String id = null;
	
	private Properties requestProps = null;
	
	private List<String> responsePropKeys = null;
	
	/**
	 * Accepted "name=value" request pairs, the only input to the request id.
	 */
	private List<String> validRequestPropsList = null;

	private SecretType type = null;

	@Override
	public void initSecretRequest(Properties requestProps, List<String> responsePropKeys, SecretType type) throws SecretRequestException {
		// Only PSDKException is translated here; the IllegalArgumentException and
		// SecretRequestException thrown below reach the caller unchanged.
		try{
			if( requestProps == null || requestProps.size() <= 0 ){
				throw new IllegalArgumentException("The required request parameters are not provided! At least application Id must be provided");
			}
			this.requestProps = requestProps;
			this.responsePropKeys = responsePropKeys;
			this.type = type;
			
			// A fresh SDK request for each init; setRequestProperties fills it, so it must exist
			// first.
			this.passRequest = new PSDKPasswordRequest();

			validRequestPropsList = new ArrayList<String>();
			
			String nonPredefinedProps = setRequestProperties();
			if( nonPredefinedProps != null && !nonPredefinedProps.isEmpty() ){
				throw new SecretRequestException(
						"Non Predefined Properties [" + nonPredefinedProps + "] has to be used in query property!"); 
			}
			
			// Required properties are set only when the caller asked for some; getResponseProperty
			// later walks the same list.
			if( responsePropKeys != null && !responsePropKeys.isEmpty() ){
				ArrayList<String> requiredProperties = setResponseProperties();
				passRequest.setRequiredProperties(requiredProperties);
			}
		}catch(PSDKException e){
			throw new SecretRequestException("Get secret fails [Set Query Properties Failed!]!",e);
		}
	}

	/**
	 * Computed on the first call and cached. initSecretRequest does not call this, so id stays
	 * null until someone does.
	 */
	@Override
	public String getRequestIdentifier() throws SecretRequestException {
		if( this.id == null ){
			if( validRequestPropsList.size() > 0 ){
				// Full request parameters expression are used to generate id for secret
				this.id = SecretRequest.requestId(
						validRequestPropsList, 
						type);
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
		try{
			// get secret for the given request
			if (logger.isDebugEnabled()) {
				logger.debug("Try to retrieve a secret from the secret provider at "
						+ SecretManagementHelper.currentSystemTime());
			}
			PSDKPassword password = PasswordSDK.getPassword(passRequest);
			if( password == null ){
				throw new SecretContentException("No secret is found!");
			}
			// The SDK can return a password while flagging a change in progress; only the exact
			// string "true" counts as in progress.
			String tempStr = password.getAttribute("PasswordChangeInProcess");
			if( "true".equals(tempStr) ){
				throw new SecretUnderChangeException("Secret or Secret Vault is under changing or can't be resolved!");
			}
			String secretMaterial = password.getContent();
			if( secretMaterial == null || secretMaterial.isEmpty() ){
				throw new SecretContentException("No secret is found!");
			}
			Properties props = getResponseProperty(password);
			// While getRequestIdentifier has never been called, id is null and the content carries
			// "" as its id.
			if( id == null ){
				return new SecretContent("",secretMaterial, props, type);
			}else{
				return new SecretContent(id,secretMaterial, props, type);
			}
		}catch(PSDKRequestFailedOnPasswordChange e){
			throw new SecretUnderChangeException("Secret or Secret Vault is under changing or can't be resolved!");
		}
		catch(PSDKException e){
			throw new SecretRequestException("Get secret fails [Retrieve Secret Failed!]!",e);
		}	
	}
	
	/**
	 * Builds the returned properties by walking responsePropKeys: Address, Database, PolicyID and
	 * UserName come from the password's getters. Any other key is read as the attribute
	 * "PassProps." plus the key, so "Port" reads "PassProps.Port". Null values are omitted, and no
	 * keys gives an empty Properties.
	 */
	private Properties getResponseProperty(PSDKPassword password) throws SecretRequestException {
		Properties props=new Properties();
		if( responsePropKeys != null && !responsePropKeys.isEmpty() ){
			for(String responsePropKey : responsePropKeys) {
				if( CyberArkProperties.PROPERTY_KEY_ADDRESS.equals(responsePropKey) ){
					String tempStr = password.getAddress();
					if( tempStr != null ){
						props.setProperty(CyberArkProperties.PROPERTY_KEY_ADDRESS,tempStr);
					}
				}else if( CyberArkProperties.PROPERTY_KEY_DATABASE.equals(responsePropKey) ){
					String tempStr = password.getDatabase();
					if( tempStr != null ){
						props.setProperty(CyberArkProperties.PROPERTY_KEY_DATABASE,tempStr);
					}
				}else if( CyberArkProperties.PROPERTY_KEY_POLICY_ID.equals(responsePropKey) ){
					String tempStr = password.getPolicyID();
					if( tempStr != null ){
						props.setProperty(CyberArkProperties.PROPERTY_KEY_POLICY_ID,tempStr);
					}
				}else if( CyberArkProperties.PROPERTY_KEY_USERNAME.equals(responsePropKey) ){
					String tempStr = password.getUserName();
					if( tempStr != null ){
						props.setProperty(CyberArkProperties.PROPERTY_KEY_USERNAME,tempStr);
					}
				}else{
					try{
						String tempStr = password.getAttribute("PassProps."+responsePropKey);
						if( tempStr != null ){
							props.setProperty(responsePropKey,tempStr);
						}
					}catch(PSDKException e){
						throw new SecretRequestException("Retrieving response attribute failed!",e);
					}
				}	
			}
		}
		
		return props;
	}
	
	/**
	 * Builds the list for setRequiredProperties. Predefined keys are added inside
	 * setPredefinedResponseProperty and the rest here, so each key is added once in its original
	 * order; ["UserName","Port"] stays ["UserName","Port"].
	 */
	private ArrayList<String> setResponseProperties() {
        ArrayList<String> keys = new ArrayList<String>();

        for( String inKey : this.responsePropKeys ){
        	Object key = setPredefinedResponseProperty(keys,inKey);
			if( key == null ){
				keys.add(inKey); 
			}
		}
        return keys;
    }
	
    private Object setPredefinedResponseProperty(ArrayList<String> keys,String key) {
    	if( CyberArkProperties.PROPERTY_KEY_ADDRESS.equals(key) ){
			keys.add(key);
			return key;
		}else if( CyberArkProperties.PROPERTY_KEY_DATABASE.equals(key) ){
			keys.add(key);
			return key;
		}else if( CyberArkProperties.PROPERTY_KEY_POLICY_ID.equals(key) ){
			keys.add(key);
			return key;
		}else if( CyberArkProperties.PROPERTY_KEY_USERNAME.equals(key) ){
			keys.add(key);
			return key;
		}else{
			return null;
		}
    }

	/**
	 * Applies each request property to passRequest, collects accepted pairs into
	 * validRequestPropsList and returns unknown names comma-separated, skipping null values. The
	 * default is set before the loop so that an explicit FailRequestOnPasswordChange property
	 * overrides it.
	 */
	private String setRequestProperties() throws PSDKException {
		// default action - Always fail on a pending password change
		this.passRequest.setFailRequestOnPasswordChange(true);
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
        // Drops the trailing comma; with no unknown names the result is "".
        int length = nonPredfinedProps.length();
        if( length > 0 ){
        	nonPredfinedProps.deleteCharAt(length-1);
        }
        
        return nonPredfinedProps.toString();
    }

    private Object setRequestProperty(
            Object propKey,
            String value) throws PSDKException {
        return setPredefinedRequestProperty(
                propKey,
                value);
    }

    /**
     * Applies one property to passRequest and returns the key, or returns null for an unknown
     * name. The SDK setters may throw PSDKException, which initSecretRequest wraps.
     */
    private Object setPredefinedRequestProperty(
            Object propKey,
            String value) throws PSDKException {
    	String key = (String)propKey;
		if( CyberArkProperties.PROPERTY_KEY_ADDRESS.equals(key) ){
			this.passRequest.setAddress(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_APP_ID.equals(key) ){
			this.passRequest.setAppID(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_CONN_PORT.equals(key) ){
			this.passRequest.setConnectionPort(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_CONN_TIMEOUT.equals(key) ){
			this.passRequest.setConnectionTimeout(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_DATABASE.equals(key) ){
			this.passRequest.setDatabase(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_FOLDER_PATH.equals(key) ){
			this.passRequest.setFolder(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_OBJECT_NAME.equals(key) ){
			this.passRequest.setObject(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_POLICY_ID.equals(key) ){
			this.passRequest.setPolicyID(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_QUERY.equals(key) ){
			this.passRequest.setQuery(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_QUERY_FORMAT.equals(key) ){
			// An unrecognised QueryFormat value leaves the format unset, but the key still counts
			// as accepted and joins the id.
			if( CyberArkProperties.PROPERTY_VALUE_QUERY_FORMAT_EXACT.equals(value) ){
				this.passRequest.setQueryFormat(PasswordQueryFormat.EXACT);
			}else if( CyberArkProperties.PROPERTY_VALUE_QUERY_FORMAT_REGEXP.equals(value) ){
				this.passRequest.setQueryFormat(PasswordQueryFormat.REGEXP);
			}
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_REASON.equals(key) ){
			this.passRequest.setReason(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_SAFE_NAME.equals(key) ){
			this.passRequest.setSafe(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_USERNAME.equals(key) ){
			this.passRequest.setUserName(value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_FAIL_ON_PASSWORDCHANGE.equals(key) ){
			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// value, such as "yes", turns the default off.
			boolean failOnPwChanged = Boolean.parseBoolean(value);
			this.passRequest.setFailRequestOnPasswordChange(failOnPwChanged);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_NOT_SENDHASH.equals(key) ){
			// These two keys have no dedicated setter and are passed as raw attributes under their
			// own names.
			this.passRequest.setAttribute(key,value);
			return propKey;
		}else if( CyberArkProperties.PROPERTY_KEY_SECRET_FILE_PATH.equals(key) ){
			this.passRequest.setAttribute(key,value);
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
