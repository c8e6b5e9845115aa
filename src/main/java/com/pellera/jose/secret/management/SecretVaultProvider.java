package com.pellera.jose.secret.management;

import java.util.List;
import java.util.Properties;

/**
 * A vault backend. Provider ids are matched ignoring case against these constants.
 */
public interface SecretVaultProvider {
	//Supported secret vault providers
	String SECRET_VAULT_PROVIDER_CYBERARK = "CYBERARK";
	String SECRET_VAULT_PROVIDER_CYBERARK_EMULATOR = "CYBERARK_EMU";

	/**
	 * Called once per getSecret before the identifier or fetch methods.
	 */
	void initSecretRequest(Properties requestProps,List<String> responsePropKeys,SecretType type) throws SecretRequestException;
	String getRequestIdentifier() throws SecretRequestException;
	
	/**
	 * Retrieve a secret from the secret vault provider
	 * @throws SecretUnderChangeException Throw this if the provider supports to fail on Password change
	 */
	SecretContent getSecretFromSecretProvider() 
			throws SecretRequestException, SecretUnderChangeException, SecretContentException;
}
