package org.mule.modules.oauth2.provider.processor;

import org.mule.api.security.Credentials;

/**
 * Client credentials presented as client_id and client_secret parameters.
 */
public class ClientSecretCredentials implements Credentials {

	private final String username;
	private final char[] password;

	public ClientSecretCredentials(String username, char[] password) {
		this.username = username;
		this.password = password;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public char[] getPassword() {
		return password;
	}
}
