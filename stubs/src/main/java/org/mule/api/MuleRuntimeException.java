package org.mule.api;

/** Stand-in for the Mule 3.6 host API: the unchecked exception of the host. */
public class MuleRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MuleRuntimeException(Throwable cause) {
        super(cause);
    }
}
