package org.mule.transport;

import java.io.Serializable;

/** Stand-in for the Mule 3.6 host API: the payload of a message that has none. */
public class NullPayload implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final NullPayload INSTANCE = new NullPayload();

    private NullPayload() {
    }

    public static NullPayload getInstance() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "{NullPayload}";
    }
}
