package org.mule.modules.oauth2.provider.token;

import java.io.Serializable;
import java.util.List;

/**
 * An access token with its refresh token, if any, as issued to a client (RFC 6749, section 5.1).
 */
public class Token implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The issued token string; TokenManager looks holders up by it and removes them by it.
	 */
	private final String accessToken;
	/**
	 * Null when the token was issued without a refresh token.
	 */
	private final String refreshToken;
	private final String clientId;
	private final List<String> scopes;
	/**
	 * Lifetime in whole seconds as reported to the client, not an absolute expiry time.
	 */
	private final long expiresIn;

	public Token(String accessToken, String refreshToken, String clientId, List<String> scopes, long expiresIn) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.clientId = clientId;
		this.scopes = scopes;
		this.expiresIn = expiresIn;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getClientId() {
		return clientId;
	}

	public List<String> getScopes() {
		return scopes;
	}

	public long getExpiresIn() {
		return expiresIn;
	}
}
