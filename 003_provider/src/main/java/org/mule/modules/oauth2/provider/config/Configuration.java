/*
 * Holds one OAuth2 provider's settings as immutable fields and answers whether a given grant type
 * or response type is allowed. The constructor stores most arguments as given but splits the scope
 * strings into lists and rejects any configuration whose default scopes are not contained in its
 * supported scopes. The two query methods both walk the configured provider grant types: one
 * matches on the request grant types that each of them maps to, the other on its authorization
 * response type. Callers read the rest through plain getters.
 */
package org.mule.modules.oauth2.provider.config;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import org.mule.api.security.SecurityProvider;
import org.mule.api.transport.Connector;
import org.mule.module.http.api.listener.HttpListenerConfig;
import org.mule.modules.oauth2.provider.Constants;
import org.mule.modules.oauth2.provider.Utils;
import org.mule.modules.oauth2.provider.client.ClientStore;
import org.mule.modules.oauth2.provider.code.AuthorizationCodeManager;
import org.mule.modules.oauth2.provider.ratelimit.RateLimiter;
import org.mule.modules.oauth2.provider.token.TokenManager;

public class Configuration {
	private final String providerName;
	private final Connector connector;
	private final HttpListenerConfig listenerConfig;

	// http listener config
	private final String host;
	private final int port;

	// resource owner authentication
	private final SecurityProvider resourceOwnerSecurityProvider;

	// client authentication
	private final SecurityProvider clientSecurityProvider;

	// endpoints
	private final ClientStore clientStore;
	private final String loginPage;
	private final String authorizationEndpointPath;
	private final String accessTokenEndpointPath;
    
    // token management

	private final TokenManager tokenManager;
	private final AuthorizationCodeManager authorizationCodeManager;

	// scopes
	private final List<String> supportedScopes;
	private final List<String> defaultScopes;

	// features
	private final boolean refreshTokenEnabled;
	/**
	 * Drives both support checks below; a null or empty list means every grant type and response
	 * type is reported as unsupported.
	 */
	private final List<Constants.ProviderGrantType> supportedGrantTypes;
	private final RateLimiter rateLimiter;

    /**
     * Construction fails fast: if the scope check below throws, no instance exists, so a caller
     * never sees a configuration whose default scopes fall outside the supported ones.
     */
    public Configuration(String providerName,
                         Connector connector,
                         HttpListenerConfig listenerConfig,
                         String host,
                         int port,
                         SecurityProvider resourceOwnerSecurityProvider,
                         SecurityProvider clientSecurityProvider,
                         String loginPage,
                         String authorizationEndpointPath,
                         String accessTokenEndpointPath,
                         ClientStore clientStore,
                         AuthorizationCodeManager authorizationCodeManager,
                         TokenManager tokenManager,
                         String scopes,
                         String defaultScopes,
                         boolean refreshTokenEnabled,
                         List<Constants.ProviderGrantType> supportedGrantTypes,
                         RateLimiter rateLimiter) {
        this.providerName = providerName;
        this.connector = connector;

        this.listenerConfig = listenerConfig;
        this.host = host;
        this.port = port;

        this.resourceOwnerSecurityProvider = resourceOwnerSecurityProvider;
        this.clientSecurityProvider = clientSecurityProvider;

        this.loginPage = loginPage;

        this.authorizationEndpointPath = authorizationEndpointPath;
        this.accessTokenEndpointPath = accessTokenEndpointPath;

        this.clientStore = clientStore;
        this.tokenManager = tokenManager;
        this.authorizationCodeManager = authorizationCodeManager;

        // Utils.tokenize turns the raw scopes setting into a list; the result is what
        // getSupportedScopes returns and what the default scopes are checked against.
        this.supportedScopes = Utils.tokenize(scopes);

        this.defaultScopes = Utils.tokenize(defaultScopes);
        // CollectionUtils.isSubCollection compares counts, not just membership: defaults "read
        // read" against supported "read write" fail, because "read" occurs twice on one side and
        // once on the other. An empty default list always passes, since it has no element to
        // check.
        if (!CollectionUtils.isSubCollection(this.defaultScopes, this.supportedScopes)) {
            throw new RuntimeException("Error configuring default scopes. Default scopes should be a subset of the configured scopes for the OAuth provider.");
        }

        this.refreshTokenEnabled = refreshTokenEnabled;

        this.supportedGrantTypes = supportedGrantTypes;

        this.rateLimiter = rateLimiter;
    }

    /**
     * Checks whether the specified grant type is supported by this configuration
     *
     * @param requestGrantType The {@link Constants.RequestGrantType}.
     * @return true if it's supported.
     */
    public boolean isRequestGrantTypeSupported(Constants.RequestGrantType requestGrantType) {
        // Validate.notNull throws IllegalArgumentException with this message, so a null argument
        // never reaches the loop and never yields false.
        Validate.notNull(requestGrantType, "requestGrantType can't be null");

        // isEmpty treats a null list as empty, which guards the loop below against a
        // NullPointerException.
        if (CollectionUtils.isEmpty(supportedGrantTypes)) {
            return false;
        }

        // Each provider grant type may map to several request grant types, so one configured entry
        // can make more than one request grant type valid; the first match returns true.
        for (Constants.ProviderGrantType providerGrantType : supportedGrantTypes) {
            if (providerGrantType.getRequestGrantTypes().contains(requestGrantType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the specified authorization response type is supported by this configuration
     *
     * @param authorizationResponseType The {@link Constants.ResponseType}.
     * @return true if it's supported.
     */
    public boolean isAuthorizationResponseTypeSupported(Constants.ResponseType authorizationResponseType) {
        // As in isRequestGrantTypeSupported, a null argument throws IllegalArgumentException
        // instead of returning false.
        Validate.notNull(authorizationResponseType, "authorizationResponseType can't be null");

        if (CollectionUtils.isEmpty(supportedGrantTypes)) {
            return false;
        }

        for (Constants.ProviderGrantType providerGrantType : supportedGrantTypes) {
            // Uses reference equality, so the argument must be the same constant that the provider
            // grant type returns; each provider grant type has exactly one response type to
            // compare.
            if (providerGrantType.getAuthorizationResponseType() == authorizationResponseType) {
                return true;
            }
        }
        return false;
    }

    public String getProviderName() {
        return providerName;
    }

    public Connector getConnector() {
        return connector;
    }

    public HttpListenerConfig getListenerConfig() {
        return listenerConfig;
    }

    public String getHost() {
        return host;
    }

	public int getPort() {
		return port;
	}

	public SecurityProvider getResourceOwnerSecurityProvider() {
		return resourceOwnerSecurityProvider;
	}

	public SecurityProvider getClientSecurityProvider() {
		return clientSecurityProvider;
	}

	public String getLoginPage() {
		return loginPage;
	}

	public String getAuthorizationEndpointPath() {
		return authorizationEndpointPath;
	}

	public String getAccessTokenEndpointPath() {
		return accessTokenEndpointPath;
	}

	public ClientStore getClientStore() {
		return clientStore;
	}

	public TokenManager getTokenManager() {
		return tokenManager;
	}

	public AuthorizationCodeManager getAuthorizationCodeManager() {
		return authorizationCodeManager;
	}

	/**
	 * Returns the list built by Utils.tokenize in the constructor, not the raw scopes string.
	 */
	public List<String> getSupportedScopes() {
		return supportedScopes;
	}

	public List<String> getDefaultScopes() {
		return defaultScopes;
	}

	public boolean isRefreshTokenEnabled() {
		return refreshTokenEnabled;
	}

	public List<Constants.ProviderGrantType> getSupportedGrantTypes() {
		return supportedGrantTypes;
	}

	public RateLimiter getRateLimiter() {
		return rateLimiter;
	}
}
