package org.mule.api.lifecycle;

import org.mule.api.MuleException;
import org.mule.config.i18n.Message;

/** Stand-in for the Mule 3.6 host API: a failure in the initialise phase. */
public class InitialisationException extends MuleException {

    private static final long serialVersionUID = 1L;

    public InitialisationException(Message message, Object component) {
        // The component argument is ignored here; Mule's exception keeps it.
        super(message.getMessage());
    }
}
