package org.mule;

import java.util.Map;
import java.util.TreeMap;

import org.mule.api.MuleMessage;
import org.mule.transport.NullPayload;

/** Stand-in for the Mule 3.6 host: a message; property names are case-insensitive, as in Mule. */
public class DefaultMuleMessage implements MuleMessage {

    private Object payload;
    private final Map<String, Object> inboundProperties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Only the inbound and outbound scopes are kept here; Mule's message also holds invocation and
     * session properties and attachments.
     */
    private final Map<String, Object> outboundProperties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DefaultMuleMessage(Object payload, Map<String, Object> inboundProperties) {
        setPayload(payload);
        if (inboundProperties != null) {
            this.inboundProperties.putAll(inboundProperties);
        }
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public void setPayload(Object payload) {
        this.payload = payload == null ? NullPayload.getInstance() : payload;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getInboundProperty(String name) {
        return (T) inboundProperties.get(name);
    }

    @Override
    public void setOutboundProperty(String key, Object value) {
        outboundProperties.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getOutboundProperty(String name) {
        return (T) outboundProperties.get(name);
    }
}
