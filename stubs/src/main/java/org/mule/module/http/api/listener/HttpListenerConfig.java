package org.mule.module.http.api.listener;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;

/** Stand-in for the Mule 3.6 host API: an HTTP listener configuration, which hands requests to listeners by path. */
public interface HttpListenerConfig {

    void addListener(String path, MessageProcessor listener);

    MuleEvent dispatch(String path, MuleEvent event) throws MuleException;
}
