package org.mule.api.store;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the Mule 3.6 host API: an object store whose keys can be listed. */
public interface ListableObjectStore<T extends Serializable> extends ObjectStore<T> {

    void open() throws ObjectStoreException;

    void close() throws ObjectStoreException;

    List<Serializable> allKeys() throws ObjectStoreException;
}
