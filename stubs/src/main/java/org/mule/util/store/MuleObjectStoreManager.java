package org.mule.util.store;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.mule.api.store.ObjectStore;
import org.mule.api.store.ObjectStoreManager;

/**
 * Stand-in for the Mule 3.6 host: one in-memory store per name, made on the first request for it. Expiry is checked
 * on each access, so the expiration interval is not used; nothing is persisted.
 */
public class MuleObjectStoreManager implements ObjectStoreManager {

    private final Map<String, ObjectStore<? extends Serializable>> stores = new HashMap<>();

    @Override
    public <T extends ObjectStore<? extends Serializable>> T getObjectStore(String name) {
        return getObjectStore(name, false, 0, 0, 0);
    }

    @Override
    public <T extends ObjectStore<? extends Serializable>> T getObjectStore(String name, boolean isPersistent) {
        return getObjectStore(name, isPersistent, 0, 0, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends ObjectStore<? extends Serializable>> T getObjectStore(String name, boolean isPersistent, int maxEntries,
            int entryTTL, int expirationInterval) {
        ObjectStore<? extends Serializable> store = stores.get(name);
        if (store == null) {
            // isPersistent is ignored here, unlike Mule, which gives a persisted store when it is
            // true.
            store = new InMemoryObjectStore<Serializable>(maxEntries, entryTTL);
            stores.put(name, store);
        }
        return (T) store;
    }
}
