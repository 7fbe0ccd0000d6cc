package org.mule.api;

/** Stand-in for the Mule 3.6 host API: a message with a payload and inbound/outbound properties. */
public interface MuleMessage {

    Object getPayload();

    /** A null payload is stored as {@code NullPayload.getInstance()}. */
    void setPayload(Object payload);

    <T> T getInboundProperty(String name);

    void setOutboundProperty(String key, Object value);

    <T> T getOutboundProperty(String name);
}
