/*
 * Keeps clients in a Mule ObjectStore keyed by client id. Adding replaces any client under the
 * same id, while lookup and removal report a null or unknown id as NoSuchClientException. Store
 * failures are rethrown as MuleRuntimeException, so callers see only that unchecked wrapper.
 */
package org.mule.modules.oauth2.provider.client;

import org.mule.api.MuleRuntimeException;
import org.mule.api.store.ObjectStore;
import org.mule.api.store.ObjectStoreException;

/**
 * A client store kept in a Mule object store, by client id.
 */
public class ObjectStoreClientStore implements ClientStore {

	/**
	 * Must be set through setObjectStore before any other call.
	 */
	private ObjectStore<Client> objectStore;

	@Override
	public void addClient(Client client) {
		try {
			// An existing entry is removed first, so adding a client with a known id replaces it
			// instead of meeting the existing key.
			if (objectStore.contains(client.getClientId())) {
				objectStore.remove(client.getClientId());
			}
			objectStore.store(client.getClientId(), client);
		} catch (ObjectStoreException ose) {
			throw new MuleRuntimeException(ose);
		}
	}

	@Override
	public void removeClient(String clientId) throws NoSuchClientException {
		// Looking the client up first turns an unknown id into NoSuchClientException before
		// anything is removed.
		getClientById(clientId);
		try {
			objectStore.remove(clientId);
		} catch (ObjectStoreException ose) {
			throw new MuleRuntimeException(ose);
		}
	}

	@Override
	public Client getClientById(String clientId) throws NoSuchClientException {
		try {
			// A null id is reported as no client rather than being passed to the store.
			if (clientId == null || !objectStore.contains(clientId)) {
				throw new NoSuchClientException("No client with ID: " + clientId);
			}
			return objectStore.retrieve(clientId);
		} catch (ObjectStoreException ose) {
			throw new MuleRuntimeException(ose);
		}
	}

	public ObjectStore<Client> getClientObjectStore() {
		return objectStore;
	}

	public void setObjectStore(ObjectStore<Client> objectStore) {
		this.objectStore = objectStore;
	}
}
