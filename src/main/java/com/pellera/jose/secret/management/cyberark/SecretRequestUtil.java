/*
 * Command-line client that sorts key=value arguments into request properties, a list of wanted
 * response keys, a secret type and a provider id. It then makes one getSecret call through a new
 * SecretProvider and prints the secret, each response property and the elapsed time. Failures end
 * the process with status -1, and a secret under change ends it with status 1.
 */
package com.pellera.jose.secret.management.cyberark;

import com.pellera.jose.secret.management.SecretContent;
import com.pellera.jose.secret.management.SecretContentException;
import com.pellera.jose.secret.management.SecretProvider;
import com.pellera.jose.secret.management.SecretRequest;
import com.pellera.jose.secret.management.SecretRequestException;
import com.pellera.jose.secret.management.SecretType;
import com.pellera.jose.secret.management.SecretUnderChangeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class SecretRequestUtil {

	/**
	 * @param args key=value pairs; "Query=..." arguments, RequiredProps, secret.type and
	 * secret.vault.provider are handled specially, all others become request properties
	 */
	public static void main(String[] args) {
		doGet(args);
	}

	public static void doGet(String[] args) {
		Properties requestProps = new Properties();
		List<String> responsePropKeys = null;
		SecretType secretType = null;
		String secretProviderId = null;
		
		// Returns without exiting the process, so a run from main ends with status 0 after this
		// message.
		if( args == null || args.length == 0){
			System.out.println("Required Attributes Must be Provided! At least app.id must be provided!");
			return;
		}
		
		for (String arg : args) {
			if(arg == null){ continue; }
			/*
			 * query argument: everything after "Query=" is the query
			 */
			if( arg.startsWith("Query=") ){
				// Takes everything after the six characters of "Query=", so
				// "Query=Safe=A;Object=B" stores "Safe=A;Object=B" unchanged.
				String queryStr = arg.substring("Query".length()+1);
				requestProps.put("Query", queryStr);
				continue;
			}
			// Only the first '=' separates key and value, so a value may contain '=' or be empty.
			String[] valuePair = arg.split("=", 2);
			// An argument with no '=' at all, such as "verbose", splits into one element and is
			// reported and skipped.
			if( valuePair.length != 2 ){
				System.out.println("Unrecognized value pairs! ["+arg+"]");
				continue;
			}
			String key = valuePair[0];
			String value = valuePair[1];
			/*
			 * special control
			 * 1. required response keys
			 * 2. secret type 
			 * 3. vault provider
			 */
			if("RequiredProps".equalsIgnoreCase(key)){
				// A later RequiredProps argument replaces the earlier list, and split drops
				// trailing empty entries, so "a,b," gives [a, b].
				responsePropKeys = new ArrayList<String>();
				String[] values = value.split(",");
				for (String responsePropKey : values) {
					responsePropKeys.add(responsePropKey);
				}
			}else if( "secret.type".equalsIgnoreCase(key) ){
				if( SecretType.PASSWORD.getTypeCode().equalsIgnoreCase(value) ){
					secretType = SecretType.PASSWORD;
				}else if( SecretType.ASYMMETRIC_RSA_PRIVATE_KEY.getTypeCode().equalsIgnoreCase(value)){
					secretType = SecretType.ASYMMETRIC_RSA_PRIVATE_KEY;
				}else if( SecretType.SYMMETRIC_AES_KEY.getTypeCode().equalsIgnoreCase(value)){
					secretType = SecretType.SYMMETRIC_AES_KEY;
				}else{
					// Any unknown type code falls back to PASSWORD; if secret.type is never given,
					// secretType is still null when passed to getSecret.
					secretType = SecretType.PASSWORD;
				}
			}else if( "secret.vault.provider".equalsIgnoreCase(key)){
				secretProviderId = value;
			}else{
				// Repeated keys overwrite, so the last occurrence wins, as it does for the
				// provider id.
				requestProps.setProperty(key, value);
			}
		}
		/*
		 * gather everything, send request and get response
		 */
		SecretProvider secretProvider = new SecretProvider(secretProviderId);
		
		// Timing starts before the request object is created, so responseTime covers
		// newSecretRequest and getSecret but not the output formatting.
		long startTime = System.currentTimeMillis();
		try {
			SecretRequest secretReq = secretProvider.newSecretRequest();
			SecretContent secretCnt = secretReq.getSecret(requestProps, responsePropKeys, secretType);
			long endTime = System.currentTimeMillis();
			
			StringBuilder strBuf = new StringBuilder();
			strBuf.append("secret=").append(secretCnt.getSecret()).append("\n");
			Properties responseProps = secretCnt.getProperties();
			// Properties is a Hashtable, so keys print in hash order rather than the order in
			// which they were added.
			Set<Object> keys = responseProps.keySet();
			for (Object key : keys) {
				String value = responseProps.getProperty((String)key);
				strBuf.append(key).append("=").append(value).append("\n");
			}
			strBuf.append("responseTime=").append(endTime-startTime).append("\n");
			
			System.out.println(strBuf.toString());
			
		} catch (SecretRequestException e) {
			e.printStackTrace();
			System.exit(-1);
		} catch (SecretContentException e) {
			e.printStackTrace();
			System.exit(-1);
		} catch (SecretUnderChangeException e) {
			// Prints a marker line instead of a stack trace and exits with 1, so callers can tell
			// this case apart from the -1 failures.
			System.out.println("passwordUnderchange=true");
			System.exit(1);
		}catch (Throwable e) {
			e.printStackTrace();
			System.exit(-1);
		}

	}

}
