package org.mule.api;

/** Stand-in for the Mule 3.6 host API: the checked exception of the host. */
public class MuleException extends Exception {

    private static final long serialVersionUID = 1L;

    public MuleException(String message) {
        super(message);
    }

    public MuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
