package org.mule.security;

import java.util.HashMap;
import java.util.Map;

import org.mule.api.MuleEvent;
import org.mule.api.security.Authentication;
import org.mule.api.security.Credentials;

/** Stand-in for the Mule 3.6 host API: an authentication of credentials, not authenticated until set so. */
public class DefaultMuleAuthentication implements Authentication {

    private final Credentials credentials;
    private boolean authenticated;
    private Map<String, Object> properties = new HashMap<>();

    public DefaultMuleAuthentication(Credentials credentials) {
        this.credentials = credentials;
    }

    /**
     * This stub drops the event and has no getEvent; Mule's class keeps the event it is given.
     */
    public DefaultMuleAuthentication(Credentials credentials, MuleEvent event) {
        this(credentials);
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public void setAuthenticated(boolean b) {
        authenticated = b;
    }

    @Override
    public Object getCredentials() {
        return credentials;
    }

    @Override
    public Object getPrincipal() {
        return credentials.getUsername();
    }

    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
