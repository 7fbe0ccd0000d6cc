package org.mule.modules.oauth2.provider.token;

/**
 * Holders are found by either token but removed by access token only.
 */
public interface TokenStore {

	void store(AccessTokenStoreHolder holder);

	AccessTokenStoreHolder retrieveByAccessToken(String accessToken);

	AccessTokenStoreHolder retrieveByRefreshToken(String refreshToken);

	//Removes the access token and the refresh token issued with it
	void remove(String accessToken);
}
