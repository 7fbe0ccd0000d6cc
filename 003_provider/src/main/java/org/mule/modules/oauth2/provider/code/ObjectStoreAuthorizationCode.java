/*
 * Keeps authorization code holders in a Mule ObjectStore keyed by the code, wrapping store
 * failures in MuleRuntimeException.
 */
package org.mule.modules.oauth2.provider.code;

import org.mule.api.MuleRuntimeException;
import org.mule.api.store.ObjectStore;
import org.mule.api.store.ObjectStoreException;

/**
 * An authorization code store kept in a Mule object store, by code.
 */
public class ObjectStoreAuthorizationCode implements AuthorizationCodeStore {

	private ObjectStore<AuthorizationCodeStoreHolder> objectStore;

	@Override
	public void store(String code, AuthorizationCodeStoreHolder holder) {
		try {
			objectStore.store(code, holder);
		} catch (ObjectStoreException ose) {
			throw new MuleRuntimeException(ose);
		}
	}

	@Override
	public AuthorizationCodeStoreHolder remove(String code) {
		try {
			// Checking contains first makes an unknown code give null, as the interface's remove
			// requires.
			return objectStore.contains(code) ? objectStore.remove(code) : null;
		} catch (ObjectStoreException ose) {
			throw new MuleRuntimeException(ose);
		}
	}

	public void setObjectStore(ObjectStore<AuthorizationCodeStoreHolder> objectStore) {
		this.objectStore = objectStore;
	}
}
