package org.mule.api.security;

/** Stand-in for the Mule 3.6 host API: holds the authentication of a session. */
public interface SecurityContext {

    Authentication getAuthentication();
}
