package org.mule.modules.oauth2.provider.token;

import java.util.List;

import org.joda.time.Duration;
import org.mule.api.security.Authentication;
import org.mule.modules.oauth2.provider.Utils;

/**
 * Issues access tokens that expire after the TTL, with a refresh token when asked, and refreshes them (RFC 6749, section 6).
 */
public class TokenManager {

	private final TokenStore tokenStore;
	private final Duration ttl;

	public TokenManager(TokenStore tokenStore, Duration ttl) {
		this.tokenStore = tokenStore;
		this.ttl = ttl;
	}

	public AccessTokenStoreHolder createAccessToken(String clientId, List<String> scopes, Authentication resourceOwnerAuthentication, boolean withRefreshToken) {
		// expires_in is the TTL cut to whole seconds, while the stored expiry below uses
		// milliseconds. A 1500 ms TTL reports 1 but lasts 1.5 s.
		final Token token = new Token(Utils.generateRandomToken(), withRefreshToken ? Utils.generateRandomToken() : null,
				clientId, scopes, ttl.getStandardSeconds());
		final AccessTokenStoreHolder holder = new AccessTokenStoreHolder(token, resourceOwnerAuthentication,
				System.currentTimeMillis() + ttl.getMillis());
		tokenStore.store(holder);
		return holder;
	}

	/**
	 * Gives null for an unknown token. An expired token is removed here, so later lookups of it
	 * also give null.
	 */
	public AccessTokenStoreHolder getNonExpiredAccessTokenHolder(String accessToken) {
		final AccessTokenStoreHolder holder = tokenStore.retrieveByAccessToken(accessToken);
		if (holder == null || !holder.isExpired()) {
			return holder;
		}
		tokenStore.remove(accessToken);
		return null;
	}

	//Replaces the tokens issued with the refresh token by new ones of the same scopes and resource owner
	public AccessTokenStoreHolder refreshAccessToken(String refreshToken, String clientId) throws InvalidGrantException {
		final AccessTokenStoreHolder holder = tokenStore.retrieveByRefreshToken(refreshToken);
		// A refresh token presented by another client fails exactly like an unknown one.
		if (holder == null || !holder.getAccessToken().getClientId().equals(clientId)) {
			throw new InvalidGrantException("Invalid refresh token");
		}
		// Removing the old access token also drops its refresh token, so each refresh token works
		// only once. The new pair always carries a refresh token.
		tokenStore.remove(holder.getAccessToken().getAccessToken());
		return createAccessToken(clientId, holder.getAccessToken().getScopes(), holder.getResourceOwnerAuthentication(), true);
	}
}
