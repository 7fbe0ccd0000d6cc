package org.mule.api;

import org.mule.api.security.SecurityContext;

/** Stand-in for the Mule 3.6 host API: the session of an event. */
public interface MuleSession {

    void setSecurityContext(SecurityContext context);

    SecurityContext getSecurityContext();
}
