package org.mule.api.security;

import java.util.Map;

/** Stand-in for the Mule 3.6 host API: an authentication request or result. */
public interface Authentication {

    boolean isAuthenticated();

    void setAuthenticated(boolean b);

    Object getCredentials();

    Object getPrincipal();

    Map<String, Object> getProperties();

    void setProperties(Map<String, Object> properties);
}
