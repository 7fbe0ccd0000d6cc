package org.mule.api.processor;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;

/** Stand-in for the Mule 3.6 host API: one step of a flow. */
public interface MessageProcessor {

    MuleEvent process(MuleEvent event) throws MuleException;
}
