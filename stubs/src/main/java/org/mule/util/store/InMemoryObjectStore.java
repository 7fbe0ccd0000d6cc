package org.mule.util.store;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.mule.api.store.ListableObjectStore;
import org.mule.api.store.ObjectStoreException;

/**
 * Stand-in for the Mule 3.6 host: an object store in memory. Entries expire entryTTL ms after they are stored
 * (never when entryTTL <= 0); once maxEntries are held (no bound when <= 0), storing drops the oldest entry.
 */
public class InMemoryObjectStore<T extends Serializable> implements ListableObjectStore<T> {

    private final int maxEntries;
    private final int entryTTL;
    private final Map<Serializable, Entry<T>> entries = new LinkedHashMap<>();

    public InMemoryObjectStore(int maxEntries, int entryTTL) {
        this.maxEntries = maxEntries;
        this.entryTTL = entryTTL;
    }

    @Override
    public synchronized boolean contains(Serializable key) throws ObjectStoreException {
        // Expiry runs at the start of each call here. Mule's store expires entries from a monitor
        // thread every expirationInterval instead.
        expire();
        return entries.containsKey(key);
    }

    @Override
    public synchronized void store(Serializable key, T value) throws ObjectStoreException {
        expire();
        if (entries.containsKey(key)) {
            // Mule throws its subclass ObjectAlreadyExistsException here. This stub throws the
            // base ObjectStoreException, and it does the same for missing keys below, where Mule
            // throws ObjectDoesNotExistException.
            throw new ObjectStoreException("An object is already stored under the key " + key);
        }
        if (maxEntries > 0 && entries.size() >= maxEntries) {
            Iterator<Serializable> oldest = entries.keySet().iterator();
            oldest.next();
            oldest.remove();
        }
        entries.put(key, new Entry<>(value, System.nanoTime()));
    }

    @Override
    public synchronized T retrieve(Serializable key) throws ObjectStoreException {
        expire();
        Entry<T> entry = entries.get(key);
        if (entry == null) {
            throw new ObjectStoreException("No object is stored under the key " + key);
        }
        return entry.value;
    }

    @Override
    public synchronized T remove(Serializable key) throws ObjectStoreException {
        expire();
        Entry<T> entry = entries.remove(key);
        if (entry == null) {
            throw new ObjectStoreException("No object is stored under the key " + key);
        }
        return entry.value;
    }

    @Override
    public void open() throws ObjectStoreException {
    }

    @Override
    public void close() throws ObjectStoreException {
    }

    @Override
    public synchronized List<Serializable> allKeys() throws ObjectStoreException {
        expire();
        return new ArrayList<>(entries.keySet());
    }

    /** Drops the entries whose time to live has passed; they are kept in the order they were stored. */
    private void expire() {
        if (entryTTL <= 0) {
            return;
        }
        long now = System.nanoTime();
        long ttl = TimeUnit.MILLISECONDS.toNanos(entryTTL);
        Iterator<Entry<T>> it = entries.values().iterator();
        while (it.hasNext() && now - it.next().storedAt >= ttl) {
            it.remove();
        }
    }

    private static final class Entry<T> {

        final T value;
        final long storedAt;

        Entry(T value, long storedAt) {
            this.value = value;
            this.storedAt = storedAt;
        }
    }
}
