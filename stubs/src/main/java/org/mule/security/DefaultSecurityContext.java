package org.mule.security;

import org.mule.api.security.Authentication;
import org.mule.api.security.SecurityContext;

/** Stand-in for the Mule 3.6 host API: holds one authentication. */
public class DefaultSecurityContext implements SecurityContext {

    /**
     * Final here; Mule's context also offers setAuthentication.
     */
    private final Authentication authentication;

    public DefaultSecurityContext(Authentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public Authentication getAuthentication() {
        return authentication;
    }
}
