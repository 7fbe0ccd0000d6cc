package org.mule.module.http.internal.listener;

import org.mule.api.MuleException;
import org.mule.api.lifecycle.Startable;
import org.mule.api.processor.MessageProcessor;
import org.mule.api.source.MessageSource;
import org.mule.module.http.api.listener.HttpListenerConfig;

/** Stand-in for the Mule 3.6 host API: an HTTP listener on one path of a listener config. */
public class DefaultHttpListener implements MessageSource, Startable {

    private HttpListenerConfig config;
    private String path;
    private MessageProcessor listener;

    public void setConfig(HttpListenerConfig config) {
        this.config = config;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setListener(MessageProcessor listener) {
        this.listener = listener;
    }

    @Override
    public void start() throws MuleException {
        config.addListener(path, listener);
    }
}
