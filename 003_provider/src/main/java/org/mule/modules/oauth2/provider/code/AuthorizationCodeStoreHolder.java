/*
 * The record stored under an authorization code: client, redirect URI, scopes, resource owner and
 * expiry time. isIssuedFor and isExpired are the checks the manager applies when the code is
 * redeemed.
 */
package org.mule.modules.oauth2.provider.code;

import java.io.Serializable;
import java.util.List;

import org.mule.api.security.Authentication;

/**
 * What an authorization code was issued for: the client, its redirection URI, the scopes and the resource owner.
 */
public class AuthorizationCodeStoreHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String clientId;
	private final String redirectUri;
	private final List<String> scopes;
	private final Authentication resourceOwnerAuthentication;
	/**
	 * Epoch milliseconds at which the code stops being valid.
	 */
	private final long expiration;

	public AuthorizationCodeStoreHolder(String clientId, String redirectUri, List<String> scopes,
										Authentication resourceOwnerAuthentication, long expiration) {
		this.clientId = clientId;
		this.redirectUri = redirectUri;
		this.scopes = scopes;
		this.resourceOwnerAuthentication = resourceOwnerAuthentication;
		this.expiration = expiration;
	}

	public boolean isIssuedFor(String clientId, String redirectUri) {
		// Both values must match exactly; the stored clientId must be non-null or the equals call
		// throws NullPointerException.
		return this.clientId.equals(clientId) && this.redirectUri.equals(redirectUri);
	}

	public boolean isExpired() {
		// At exactly the expiry instant the code already counts as expired.
		return System.currentTimeMillis() >= expiration;
	}

	public List<String> getScopes() {
		return scopes;
	}

	public Authentication getResourceOwnerAuthentication() {
		return resourceOwnerAuthentication;
	}
}
