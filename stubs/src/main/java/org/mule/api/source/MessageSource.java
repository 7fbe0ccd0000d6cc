package org.mule.api.source;

import org.mule.api.processor.MessageProcessor;

/** Stand-in for the Mule 3.6 host API: where a flow's events come from. */
public interface MessageSource {

    void setListener(MessageProcessor listener);
}
