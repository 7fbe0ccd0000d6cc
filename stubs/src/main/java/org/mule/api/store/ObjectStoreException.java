package org.mule.api.store;

import org.mule.api.MuleException;

/** Stand-in for the Mule 3.6 host API: an object store failure. */
public class ObjectStoreException extends MuleException {

    private static final long serialVersionUID = 1L;

    public ObjectStoreException(String message) {
        super(message);
    }
}
