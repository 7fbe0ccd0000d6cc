package org.mule.api.store;

import java.io.Serializable;

/** Stand-in for the Mule 3.6 host API: hands out object stores by name. */
public interface ObjectStoreManager {

    <T extends ObjectStore<? extends Serializable>> T getObjectStore(String name);

    <T extends ObjectStore<? extends Serializable>> T getObjectStore(String name, boolean isPersistent);

    <T extends ObjectStore<? extends Serializable>> T getObjectStore(String name, boolean isPersistent, int maxEntries, int entryTTL,
            int expirationInterval);
}
