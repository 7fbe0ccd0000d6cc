package org.mule.module.http.internal.listener;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.module.http.api.listener.HttpListenerConfig;

/**
 * Stand-in for the Mule 3.6 host API: keeps listeners by path and hands each request to the one whose path matches.
 * It does no network I/O: the stand-in host hands requests in directly.
 */
public class DefaultHttpListenerConfig implements HttpListenerConfig {

    private final Map<String, MessageProcessor> listeners = new LinkedHashMap<>();

    /** The host and port are where a real listener would listen; this one is handed requests directly. */
    public DefaultHttpListenerConfig(String host, int port) {
    }

    @Override
    public synchronized void addListener(String path, MessageProcessor listener) {
        listeners.put(path, listener);
    }

    /** An exact path wins; else the longest "prefix/*" path that the request path starts with. No match: null. */
    @Override
    public MuleEvent dispatch(String path, MuleEvent event) throws MuleException {
        MessageProcessor listener = findListener(path);
        return listener == null ? null : listener.process(event);
    }

    private synchronized MessageProcessor findListener(String path) {
        MessageProcessor found = listeners.get(path);
        if (found != null) {
            return found;
        }
        int foundLength = -1;
        for (Map.Entry<String, MessageProcessor> entry : listeners.entrySet()) {
            String registered = entry.getKey();
            if (registered.endsWith("/*")) {
                String prefix = registered.substring(0, registered.length() - 1);
                if (path.startsWith(prefix) && prefix.length() > foundLength) {
                    found = entry.getValue();
                    foundLength = prefix.length();
                }
            }
        }
        return found;
    }
}
