package org.mule;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.MuleSession;
import org.mule.session.DefaultMuleSession;

/** Stand-in for the Mule 3.6 host: an event with a fresh session, the encoding UTF-8 and flow variables. */
public class DefaultMuleEvent implements MuleEvent {

    private final MuleMessage message;
    private final MuleSession session = new DefaultMuleSession();
    private final String encoding = "UTF-8";
    private final Map<String, Object> flowVariables = new LinkedHashMap<>();

    public DefaultMuleEvent(MuleMessage message) {
        this.message = message;
    }

    @Override
    public MuleMessage getMessage() {
        return message;
    }

    @Override
    public MuleSession getSession() {
        return session;
    }

    @Override
    public String getEncoding() {
        return encoding;
    }

    /** A String payload as is, a byte[] payload decoded with the encoding, else String.valueOf. */
    @Override
    public String getMessageAsString() throws MuleException {
        Object payload = message.getPayload();
        if (payload instanceof String) {
            return (String) payload;
        }
        if (payload instanceof byte[]) {
            return new String((byte[]) payload, Charset.forName(encoding));
        }
        return String.valueOf(payload);
    }

    @Override
    public Set<String> getFlowVariableNames() {
        return Collections.unmodifiableSet(flowVariables.keySet());
    }

    @Override
    public void setFlowVariable(String key, Object value) {
        flowVariables.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getFlowVariable(String key) {
        return (T) flowVariables.get(key);
    }
}
