package org.mule.modules.oauth2.provider.processor;

import org.mule.security.MuleCredentials;

/**
 * Client credentials presented as client_id and client_secret parameters.
 */
public class ClientSecretCredentials extends MuleCredentials {

	/**
	 * The username is the client_id; the password is the client_secret.
	 */
	public ClientSecretCredentials(String username, char[] password) {
		super(username, password);
	}
}
