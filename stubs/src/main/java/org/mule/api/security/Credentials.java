package org.mule.api.security;

/** Stand-in for the Mule 3.6 host API: a username and password. */
public interface Credentials {

    String getUsername();

    char[] getPassword();
}
