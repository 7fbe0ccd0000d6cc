package org.mule.processor;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the Mule 3.6 host API: a processor that hands its result on to the next one. */
public abstract class AbstractInterceptingMessageProcessor implements MessageProcessor {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected MessageProcessor next;

    public void setListener(MessageProcessor next) {
        this.next = next;
    }

    /** Without a next processor or an event, gives the event back. */
    protected MuleEvent processNext(MuleEvent event) throws MuleException {
        if (next == null || event == null) {
            return event;
        }
        return next.process(event);
    }
}
