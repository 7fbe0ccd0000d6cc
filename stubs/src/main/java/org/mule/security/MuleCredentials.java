package org.mule.security;

import org.mule.api.security.Credentials;

/** Stand-in for the Mule 3.6 host API: a username and password. */
public class MuleCredentials implements Credentials {

    /**
     * Holds no roles, unlike Mule's credentials.
     */
    private final String username;
    private final char[] password;

    public MuleCredentials(String username, char[] password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public char[] getPassword() {
        return password;
    }
}
