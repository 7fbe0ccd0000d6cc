package org.mule.api.callback;

import org.mule.api.MuleEvent;

/** Stand-in for the Mule 3.6 host API: hands an event on to the rest of the flow. */
public interface SourceCallback {

    MuleEvent processEvent(MuleEvent event) throws Exception;
}
