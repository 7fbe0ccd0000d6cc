package org.mule.api.store;

import java.io.Serializable;

/**
 * Stand-in for the Mule 3.6 host API: a store of values by key. Retrieving or removing a missing key, and storing
 * under a key already present, throw {@link ObjectStoreException}.
 */
public interface ObjectStore<T extends Serializable> {

    boolean contains(Serializable key) throws ObjectStoreException;

    void store(Serializable key, T value) throws ObjectStoreException;

    T retrieve(Serializable key) throws ObjectStoreException;

    T remove(Serializable key) throws ObjectStoreException;
}
