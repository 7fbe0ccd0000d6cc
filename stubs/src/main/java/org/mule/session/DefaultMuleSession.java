package org.mule.session;

import org.mule.api.MuleSession;
import org.mule.api.security.SecurityContext;

/** Stand-in for the Mule 3.6 host: a session holding a security context. */
public class DefaultMuleSession implements MuleSession {

    private SecurityContext securityContext;

    @Override
    public void setSecurityContext(SecurityContext context) {
        this.securityContext = context;
    }

    @Override
    public SecurityContext getSecurityContext() {
        return securityContext;
    }
}
