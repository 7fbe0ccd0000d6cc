package org.mule.modules.oauth2.provider.token;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import org.mule.api.security.Authentication;

/**
 * An access token as stored, with the resource owner it was granted by and when it expires.
 */
public class AccessTokenStoreHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Token accessToken;
	private final Authentication resourceOwnerAuthentication;
	/**
	 * An absolute time in epoch milliseconds.
	 */
	private final long expiration;

	public AccessTokenStoreHolder(Token accessToken, Authentication resourceOwnerAuthentication, long expiration) {
		this.accessToken = accessToken;
		this.resourceOwnerAuthentication = resourceOwnerAuthentication;
		this.expiration = expiration;
	}

	public Token getAccessToken() {
		return accessToken;
	}

	public Authentication getResourceOwnerAuthentication() {
		return resourceOwnerAuthentication;
	}

	//The roles that the security provider put in the resource owner's authentication properties
	@SuppressWarnings("unchecked")
	public Collection<String> getResourceOwnerRoles() {
		// Client credentials tokens have no resource owner, so they have no roles; a roles value
		// that is not a Collection also gives none.
		final Object roles = resourceOwnerAuthentication == null ? null : resourceOwnerAuthentication.getProperties().get("roles");
		return roles instanceof Collection ? (Collection<String>) roles : Collections.<String>emptyList();
	}

	public boolean isExpired() {
		// The token counts as expired from the expiration instant itself, not only after it.
		return System.currentTimeMillis() >= expiration;
	}
}
