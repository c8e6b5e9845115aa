/*
 * Fetches one secret through a vault provider chosen by name, optionally through the cache shared
 * from SecretProvider and optionally retrying while the vault reports the secret as under change.
 * The five-argument getSecret first calls initSecretRequest on the provider, then decides from
 * request properties whether to retry, and each attempt goes through the private getSecret, which
 * picks a plain fetch, first-time caching with putIfAbsent or compare-and-replace of a cached
 * entry. Every fetch path turns a null from the provider into SecretRequestException. requestId
 * builds an order-independent key string from a type and a property list.
 */
package com.pellera.jose.secret.management;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretRequest {
	private final static Logger logger = LoggerFactory.getLogger(SecretRequest.class);
	public static final String SECRET_VAULT_PROVIDER = "secret.vault.provider";
	public static final String PROPERTY_KEY_FAIL_ON_PASSWORDCHANGE_RETRY_COUNT = "FailRequestOnPasswordChange_RetryCount";
	public static final String PROPERTY_KEY_FAIL_ON_PASSWORDCHANGE_RETRY_INTERVAL = "FailRequestOnPasswordChange_RetryInterval";
	public static final String PROPERTY_KEY_SECRET_TYPE = "secret.type";
	
	/**
	 * The map passed in by SecretProvider, shared with other requests from that provider and keyed
	 * by the provider's request identifier.
	 */
	private ConcurrentHashMap<String,SecretContent> secretCache = null;
	/**
	 * Each SecretRequest creates its own provider instance by reflection.
	 */
	private SecretVaultProvider secretVaultProvider = null;
	
	@SuppressWarnings("unchecked")
 	SecretRequest(String providerId,ConcurrentHashMap<String,SecretContent> secretCache) 
			throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		this.secretCache = secretCache;
		
		// Provider names match case-insensitively, so "cyberark_emu" selects the emulator; any
		// other name, including null, throws IllegalArgumentException.
		if(SecretVaultProvider.SECRET_VAULT_PROVIDER_CYBERARK.equalsIgnoreCase(providerId)) {
		    secretVaultProvider = ((Class<? extends SecretVaultProvider>)
		    		Class.forName("com.pellera.jose.secret.management.cyberark.CyberArkSecretVaultProvider")).newInstance();
		} else if(SecretVaultProvider.SECRET_VAULT_PROVIDER_CYBERARK_EMULATOR.equalsIgnoreCase(providerId)) {
			secretVaultProvider = ((Class<? extends SecretVaultProvider>)
		    		Class.forName("com.pellera.jose.secret.management.cyberark.CyberArkEmulatorSecretVaultProvider")).newInstance();
		} else {
			throw new IllegalArgumentException("Unknown supported secret vault type!");
		}
	}
	
	/**
	 * The overloads default useCache and updateCache to false and responsePropKeys to null.
	 */
	public SecretContent getSecret(Properties requestProps,SecretType type) 
			throws SecretRequestException,SecretUnderChangeException, SecretContentException {
		return getSecret(requestProps,type,false);
	}

	public SecretContent getSecret(Properties requestProps,List<String> responsePropKeys,SecretType type) 
			throws SecretRequestException, SecretUnderChangeException, SecretContentException{
		return getSecret(requestProps,responsePropKeys,type,false,false);
	}
	
	public SecretContent getSecret(Properties requestProps,SecretType type,boolean useCache) 
			throws SecretRequestException, SecretUnderChangeException, SecretContentException {
		return getSecret(requestProps,null,type,useCache,false);
	}

	public SecretContent getSecret(Properties requestProps,List<String> responsePropKeys,SecretType type,boolean useCache) 
			throws SecretRequestException, SecretUnderChangeException, SecretContentException {
		return getSecret(requestProps,responsePropKeys,type,useCache,false);
	}
	
	/**
	 * updateCache matters only together with useCache and an entry already cached; it then forces
	 * a fresh fetch from the vault.
	 */
	public SecretContent getSecret(Properties requestProps,List<String> responsePropKeys,SecretType type,boolean useCache,boolean updateCache)
			throws SecretRequestException, SecretUnderChangeException, SecretContentException {
		// Runs first because every fetch path below asks this same provider for its request
		// identifier or secret afterwards; a SecretRequestException here ends the call before any
		// cache access.
		secretVaultProvider.initSecretRequest(requestProps,responsePropKeys,type);
		
		//if supposed to fail on password change
		String failOnPasswordChange = requestProps.getProperty(
				"FailRequestOnPasswordChange");
		String failOnPasswordChange_retryCount =  requestProps.getProperty(
				PROPERTY_KEY_FAIL_ON_PASSWORDCHANGE_RETRY_COUNT);
		String failOnPasswordChange_retryInterval = requestProps.getProperty(
				PROPERTY_KEY_FAIL_ON_PASSWORDCHANGE_RETRY_INTERVAL);
		
		// Retry applies only when FailRequestOnPasswordChange is "false" in any letter case and
		// both retry properties are non-empty; otherwise one attempt is made and
		// SecretUnderChangeException reaches the caller.
		if(failOnPasswordChange != null && !failOnPasswordChange.isEmpty() 
			&& failOnPasswordChange.equalsIgnoreCase("false")
		    && failOnPasswordChange_retryCount != null && !failOnPasswordChange_retryCount.isEmpty() &&
		    failOnPasswordChange_retryInterval != null && !failOnPasswordChange_retryInterval.isEmpty()) {
			
			if(logger.isDebugEnabled())
			    logger.debug("Retry logic is used when the secret is under changing retryCount=" +
			    failOnPasswordChange_retryCount + ",retryInterval=" +
			    failOnPasswordChange_retryInterval);
			
			// A count or interval that fails to parse stays 0, which sends the request down the
			// no-retry branch below.
			int retryCount = 0;
			try {
			    retryCount = Integer.parseInt(failOnPasswordChange_retryCount);
			} catch (Throwable e) {
				logger.error(stackTraceToString("Retry Count can't be resolved and no retry!\n",e));
			}
			int retryInterval = 0;
			try {
			    retryInterval = Integer.parseInt(failOnPasswordChange_retryInterval);
			    // Caps each wait at 2000 ms; for example an interval of 5000 becomes 2000.
			    if(retryInterval > 2000) {
			    	if(logger.isDebugEnabled())
			    		logger.debug("The given retry interval is too big. The default value 2000 milliseconds will be used.");
			    	retryInterval = 2000;
			    }
			} catch (Throwable e) {
				logger.error(stackTraceToString("Retry interval can't be resolved and no retry!\n",e));
			}
			
			// Zero or negative values also mean no retry.
			if(retryCount > 0 && retryInterval > 0) {
			    SecretContent secret = null;
				
			    // The loop makes retryCount + 1 attempts: with count 2 and interval 500, attempts
			    // 0 and 1 each sleep 500 ms after a SecretUnderChangeException, and a third
			    // failure throws SecretRequestException wrapping it. Any other exception leaves
			    // the loop on the attempt where it occurs.
			    for(int i = 0;i <= retryCount; i++) {
			    	if(logger.isDebugEnabled()) 
						logger.debug("Try to retrieve a secret at attempting " + i);
	
				    try {
				        secret = getSecret(useCache,updateCache);
				        //succeeded 
				    	return secret;
				    }catch(SecretUnderChangeException e) {
				    	 //if this is the last attempt, no further retry
				    	if(i == retryCount) {
							throw new SecretRequestException("Attempting to re-get secret failed because retry count is researched!\n",e);
						}
				    	
				    	//Retry after an interval
				    	try {
							// Sleeping only between attempts, never after the last, bounds the
							// added delay at retryCount times retryInterval.
							TimeUnit.MILLISECONDS.sleep(retryInterval);
						} catch (InterruptedException ex) {
							// An interrupted wait ends the retries at once as a
							// SecretRequestException.
							throw new SecretRequestException("Attempting to re-get secret failed!\n",ex);
						}
				    }
			    }
			    return secret;
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug("Retry parameters can't be resolved. Get a secret without retry!");
				}
				//possible exception will be propagated to caller
				return getSecret(useCache,updateCache);
			}
		} else {
			if(logger.isDebugEnabled()) {
				logger.debug("No Retry is required and Get a secret without retry!");
			}
			//possible exception will be propagated to caller
			return getSecret(useCache,updateCache);
		}
	}
	
	/**
	 * Returns the message followed by the full printed stack trace, so both go into a single log
	 * entry.
	 */
	private String stackTraceToString(String message,Throwable e) {
		StringBuilder strBuf = new StringBuilder(message);
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(stringWriter);
			e.printStackTrace(writer);
		}catch(Throwable ex) {
			logger.error("Can't log error message![" + e.getMessage() + "]");
		}finally {
			try {
				if(writer != null) writer.close();
			}catch(Throwable ex) {
				logger.error("Can't log error message![" + e.getMessage() + "]");
			}
		}
		strBuf.append(stringWriter.toString());
		return strBuf.toString();
	}
	
	private SecretContent getSecret(boolean useCache,boolean updateCache) 
			throws SecretRequestException, SecretUnderChangeException, SecretContentException {
		// With useCache false the cache is neither read nor written, even if updateCache is true.
		if(useCache) {
			// The cache key comes from the provider for the request set up by initSecretRequest,
			// not from requestId below.
			String requestId = secretVaultProvider.getRequestIdentifier();

			SecretContent cachedSecretContent = secretCache.get(requestId);
			//first is that the requested secret is in the cache, then we can update the cache
			if(updateCache && cachedSecretContent != null) {				
				if(logger.isDebugEnabled()) {
					logger.debug("Try to get a secret from secret provider directly and update/replace the secret cache!");
				}
				// The cached entry is refetched here, so updateCache bypasses the cached value but
				// still returns it if the vault's value is unchanged.
				return getSecretFromSecretProviderAndreplaceCache(requestId,cachedSecretContent);
			}
	        
	        if(cachedSecretContent != null) {
	        	if(logger.isDebugEnabled()) {
	        		logger.debug("Finally get the secret from the secret cache!");	
	        	}
	        	
	            return cachedSecretContent;
	        }else{
	             if(logger.isDebugEnabled()) {
	            	 logger.debug("The secret currently is not in the secret cache. Then, Try to get a secret from the secret provider directly and then add the secret into the secret cache!");
	             }
	        	 // updateCache with no cached entry also ends here, behaving as a first fetch.
	        	 return getSecretFromSecretProviderAnd1stCache(requestId);//retrieve the secret at the 1st time to put in the cache
	        }
		}else {
			if(logger.isDebugEnabled()) {
			    logger.debug("Not use cache at all. Get a secret from the secret provider directly!");
			}
			return getSecretFromSecretProvider();
		}
	}
	
	/**
	 * Fetches, then stores the result only if no other thread cached the key meanwhile; concurrent
	 * first fetches thus all return the one instance that won putIfAbsent.
	 */
	private SecretContent getSecretFromSecretProviderAnd1stCache(String requestId) 
			throws SecretRequestException, SecretUnderChangeException, SecretContentException {
		SecretContent newSecretContent = secretVaultProvider.getSecretFromSecretProvider();
		
		if(newSecretContent == null) 
		     throw new SecretRequestException("Failed to retrieve new secret!");
		//ensure thread safe and consistence business logic only when secretCache is a ConcurrentHashMap
		SecretContent retCachedSecretContent = secretCache.putIfAbsent(requestId, newSecretContent);
		
		if(retCachedSecretContent != null) {
			if(logger.isDebugEnabled()) {
				logger.debug("During retrieving the secret from the secret provider, the same secret has been cached in the secret cache by other thread!");	
			}
			//return old cached secret and discard the newly retrieved secret.
		    return retCachedSecretContent;
		}else {
			if(logger.isDebugEnabled()) {
				logger.debug("Add the newly retrieved secret into the secret cache successfully!");	
			}
			return newSecretContent;
		}
	}

	/**
	 * Compares by SecretContent.equals, that is id and material, so an unchanged secret keeps the
	 * cached instance and its already converted key object.
	 */
	private SecretContent getSecretFromSecretProviderAndreplaceCache(String requestId,SecretContent cachedSecretContent) 
			throws SecretRequestException, SecretUnderChangeException, SecretContentException {
		SecretContent newSecretContent = secretVaultProvider.getSecretFromSecretProvider();
		
		if(newSecretContent == null) 
		     throw new SecretRequestException("Failed to retrieve new secret!");
		//Use key equals: id and secret does not change. It's safe to use equals.
		//This can avoid expensive replace operation
		if(cachedSecretContent.equals(newSecretContent)) {
			if(logger.isDebugEnabled()) {
			    logger.debug("The newly retrieved secret is the same as currently cached in the secret cache. Finally, still use the cached one!");	
			}
			return cachedSecretContent;
		}
		
		//the secret has changed
		//ensure thread safe only when secretCache is a ConcurrentHashMap
		boolean isReplaced = secretCache.replace(requestId,
				cachedSecretContent, newSecretContent);
		if(isReplaced) {
             if(logger.isDebugEnabled()) {
            	 logger.debug("The newly retrieved secret replaced the cached one successfully!");
             }
             return newSecretContent;
		}else {	
			if(logger.isDebugEnabled()) {
			    logger.debug("When newly retrieving secret from the secret provider for cache replacement, the cached secret has been updated. So we use the newly cached one.!");
			}
		    // If the refresh task cleared the cache meanwhile, the newly retrieved secret is returned.
		    cachedSecretContent = secretCache.get(requestId);
		    // A value cleared by the refresh task is not written back; the next cached request
		    // fetches again.
		    return cachedSecretContent != null ? cachedSecretContent : newSecretContent;
		}    	
	}
	
	private SecretContent getSecretFromSecretProvider() 
			throws SecretRequestException, SecretUnderChangeException, SecretContentException {
		if(logger.isDebugEnabled()) {
			logger.debug("Retriev secret from the secret provider now!");
		}
		SecretContent secretContent = secretVaultProvider.getSecretFromSecretProvider();
		
		// A null result from the provider is reported as a failure rather than returned.
		if(secretContent == null) 
		     throw new SecretRequestException("Failed to retrieve a secret!");
		return secretContent;
	}
	
	/**
	 * Builds "[TYPE Request ID]" followed by each property and a comma; for example PASSWORD with
	 * ["b","a"] gives "[PASSWORD Request ID]a,b,". Sorting first makes the id independent of list
	 * order.
	 */
	public static String requestId(List<String> propsList,SecretType type) {
        StringBuilder idBuf = new StringBuilder();
        
        idBuf.append('[');
        idBuf.append(type.name());
        idBuf.append(" Request ID]");
        
        // Sorts the caller's list in place, so the list must be modifiable and its order changes.
        Collections.sort(propsList);        
        int size = propsList.size();
        for(int i = 0 ; i < size; i++) {
        	idBuf.append(propsList.get(i));
        	idBuf.append(',');
        }   
        String id = idBuf.toString();
        return id;
	}
	
	public static void main(String[] args) {
	}
}
