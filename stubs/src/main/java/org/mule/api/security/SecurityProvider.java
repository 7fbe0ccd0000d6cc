package org.mule.api.security;

import org.mule.api.MuleException;

/** Stand-in for the Mule 3.6 host API: checks an authentication request. */
public interface SecurityProvider {

    Authentication authenticate(Authentication authentication) throws MuleException;
}
