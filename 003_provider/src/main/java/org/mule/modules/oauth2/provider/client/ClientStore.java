/*
 * Lookup, addition and removal of clients by id; lookup and removal declare NoSuchClientException
 * for an id not held.
 */
package org.mule.modules.oauth2.provider.client;

public interface ClientStore {

	void addClient(Client client);

	void removeClient(String clientId) throws NoSuchClientException;

	Client getClientById(String clientId) throws NoSuchClientException;
}
