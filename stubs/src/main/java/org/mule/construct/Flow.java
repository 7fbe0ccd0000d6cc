package org.mule.construct;

import java.util.ArrayList;
import java.util.List;

import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.lifecycle.Startable;
import org.mule.api.processor.MessageProcessor;
import org.mule.api.source.MessageSource;

/** Stand-in for the Mule 3.6 host API: a flow, which runs its processors in order on the events of its source. */
public class Flow implements MessageProcessor, Startable {

    private final String name;
    private final MuleContext muleContext;
    private MessageSource messageSource;
    private List<MessageProcessor> messageProcessors = new ArrayList<>();

    public Flow(String name, MuleContext muleContext) {
        this.name = name;
        this.muleContext = muleContext;
    }

    public String getName() {
        return name;
    }

    public void setMessageSource(MessageSource source) {
        this.messageSource = source;
    }

    public void setMessageProcessors(List<MessageProcessor> processors) {
        this.messageProcessors = new ArrayList<>(processors);
    }

    /** Each processor works on the previous one's result; a null result ends the flow. */
    @Override
    public MuleEvent process(MuleEvent event) throws MuleException {
        MuleEvent result = event;
        for (MessageProcessor processor : messageProcessors) {
            result = processor.process(result);
            if (result == null) {
                return null;
            }
        }
        return result;
    }

    @Override
    public void start() throws MuleException {
        // Only the source is started here; Mule's flow also starts its Startable processors.
        if (messageSource != null) {
            messageSource.setListener(this);
            if (messageSource instanceof Startable) {
                ((Startable) messageSource).start();
            }
        }
    }
}
