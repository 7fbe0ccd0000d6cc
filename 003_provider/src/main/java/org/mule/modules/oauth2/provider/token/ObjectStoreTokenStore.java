/*
 * Keeps each token holder under its access token and, when it has one, also under its refresh
 * token, so either key finds the same holder. Both setters must be called before any other method.
 * Lookups return null for a null or unknown key, and object store exceptions are rethrown as
 * MuleRuntimeException.
 */
package org.mule.modules.oauth2.provider.token;

import java.io.Serializable;

import org.mule.api.MuleRuntimeException;
import org.mule.api.store.ListableObjectStore;
import org.mule.api.store.ObjectStore;
import org.mule.api.store.ObjectStoreException;

/**
 * A token store kept in two Mule object stores: by access token, and by refresh token.
 */
public class ObjectStoreTokenStore implements TokenStore {

	private ObjectStore<AccessTokenStoreHolder> accessTokenObjectStore;
	private ObjectStore<AccessTokenStoreHolder> refreshTokenObjectStore;

	@Override
	public void store(AccessTokenStoreHolder holder) {
		try {
			accessTokenObjectStore.store(holder.getAccessToken().getAccessToken(), holder);
			if (holder.getAccessToken().getRefreshToken() != null) {
				// Holders without a refresh token go only into the access token store, so
				// retrieveByRefreshToken finds only holders issued with one.
				refreshTokenObjectStore.store(holder.getAccessToken().getRefreshToken(), holder);
			}
		} catch (ObjectStoreException ose) {
			throw new MuleRuntimeException(ose);
		}
	}

	@Override
	public AccessTokenStoreHolder retrieveByAccessToken(String accessToken) {
		return retrieve(accessTokenObjectStore, accessToken);
	}

	@Override
	public AccessTokenStoreHolder retrieveByRefreshToken(String refreshToken) {
		return retrieve(refreshTokenObjectStore, refreshToken);
	}

	//The access token may have expired from its store already, so its refresh token is looked for among all
	@Override
	public void remove(String accessToken) {
		try {
			if (retrieve(accessTokenObjectStore, accessToken) != null) {
				accessTokenObjectStore.remove(accessToken);
			}
			// The refresh store must be a ListableObjectStore for this cast to succeed; each
			// stored refresh token costs a retrieve, and every holder pointing at this access
			// token is removed.
			for (Serializable refreshToken : ((ListableObjectStore<AccessTokenStoreHolder>) refreshTokenObjectStore).allKeys()) {
				AccessTokenStoreHolder holder = retrieve(refreshTokenObjectStore, (String) refreshToken);
				if (holder != null && holder.getAccessToken().getAccessToken().equals(accessToken)) {
					refreshTokenObjectStore.remove(refreshToken);
				}
			}
		} catch (ObjectStoreException ose) {
			throw new MuleRuntimeException(ose);
		}
	}

	private AccessTokenStoreHolder retrieve(ObjectStore<AccessTokenStoreHolder> objectStore, String key) {
		try {
			// contains is asked first, so a missing key yields null without depending on what
			// retrieve does for an absent key.
			return key != null && objectStore.contains(key) ? objectStore.retrieve(key) : null;
		} catch (ObjectStoreException ose) {
			throw new MuleRuntimeException(ose);
		}
	}

	public void setAccessTokenObjectStore(ObjectStore<AccessTokenStoreHolder> accessTokenObjectStore) {
		this.accessTokenObjectStore = accessTokenObjectStore;
	}

	public void setRefreshTokenObjectStore(ObjectStore<AccessTokenStoreHolder> refreshTokenObjectStore) {
		this.refreshTokenObjectStore = refreshTokenObjectStore;
	}
}
