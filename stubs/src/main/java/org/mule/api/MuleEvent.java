package org.mule.api;

import java.util.Set;

/** Stand-in for the Mule 3.6 host API: an event carrying a message through a flow. */
public interface MuleEvent {

    MuleMessage getMessage();

    MuleSession getSession();

    String getEncoding();

    String getMessageAsString() throws MuleException;

    Set<String> getFlowVariableNames();

    void setFlowVariable(String key, Object value);

    <T> T getFlowVariable(String key);
}
