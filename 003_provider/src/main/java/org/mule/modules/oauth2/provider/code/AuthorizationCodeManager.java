/*
 * Creates codes with Utils.generateRandomToken and stores, under each, a holder with the client,
 * redirect URI, scopes, resource owner and an absolute expiry time. consumeAuthorizationCode
 * removes the holder before checking it, so a code is redeemed at most once and a failed attempt
 * spends it too. Unknown, expired and mismatched codes all throw the same InvalidGrantException.
 */
package org.mule.modules.oauth2.provider.code;

import java.util.List;

import org.joda.time.Duration;
import org.mule.api.security.Authentication;
import org.mule.modules.oauth2.provider.Utils;
import org.mule.modules.oauth2.provider.token.InvalidGrantException;

/**
 * Issues authorization codes (RFC 6749, section 4.1.2) and redeems each once, before it expires, for the client and
 * redirection URI it was issued to.
 */
public class AuthorizationCodeManager {

	private final AuthorizationCodeStore authorizationCodeStore;
	private final Duration ttl;

	public AuthorizationCodeManager(AuthorizationCodeStore authorizationCodeStore, Duration ttl) {
		this.authorizationCodeStore = authorizationCodeStore;
		this.ttl = ttl;
	}

	public String generateAuthorizationCode(String clientId, String redirectUri, List<String> scopes, Authentication resourceOwnerAuthentication) {
		// Expiry is now plus the lifetime in milliseconds; a lifetime of 600 seconds puts it
		// 600000 ms ahead.
		final String code = Utils.generateRandomToken();
		authorizationCodeStore.store(code, new AuthorizationCodeStoreHolder(clientId, redirectUri, scopes, resourceOwnerAuthentication,
				System.currentTimeMillis() + ttl.getMillis()));
		return code;
	}

	public AuthorizationCodeStoreHolder consumeAuthorizationCode(String code, String clientId, String redirectUri) throws InvalidGrantException {
		// Removing before checking means a second attempt finds nothing, even when the first
		// attempt failed its checks.
		final AuthorizationCodeStoreHolder holder = authorizationCodeStore.remove(code);
		if (holder == null || holder.isExpired() || !holder.isIssuedFor(clientId, redirectUri)) {
			throw new InvalidGrantException("Invalid authorization code");
		}
		return holder;
	}
}
