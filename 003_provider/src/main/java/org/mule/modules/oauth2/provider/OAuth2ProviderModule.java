/*
 * Builds and runs an OAuth2 provider inside Mule. Settings arrive through the setters, and
 * generateFlows turns them into a Configuration. That step creates default object-store-backed
 * stores where none were supplied, wraps the stores in code and token managers, registers the
 * generated flows and builds the client credentials validator. The public operations then use this
 * shared state: validateClient checks client credentials, validate protects a resource with an
 * access token, and the rest create or delete clients or revoke tokens. generateFlows must run
 * first, because the validator and token manager stay null until it does.
 */
package org.mule.modules.oauth2.provider;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.Duration;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.annotations.param.InboundHeaders;
import org.mule.api.annotations.param.OutboundHeaders;
import org.mule.api.callback.SourceCallback;
import org.mule.api.security.Authentication;
import org.mule.api.security.SecurityProvider;
import org.mule.api.store.ListableObjectStore;
import org.mule.api.store.ObjectStoreException;
import org.mule.api.store.ObjectStoreManager;
import org.mule.api.transport.Connector;
import org.mule.module.http.api.listener.HttpListenerConfig;
import org.mule.modules.oauth2.provider.client.Client;
import org.mule.modules.oauth2.provider.client.ClientStore;
import org.mule.modules.oauth2.provider.client.ClientType;
import org.mule.modules.oauth2.provider.client.NoSuchClientException;
import org.mule.modules.oauth2.provider.client.ObjectStoreClientStore;
import org.mule.modules.oauth2.provider.code.AuthorizationCodeManager;
import org.mule.modules.oauth2.provider.code.AuthorizationCodeStore;
import org.mule.modules.oauth2.provider.code.ObjectStoreAuthorizationCode;
import org.mule.modules.oauth2.provider.config.Configuration;
import org.mule.modules.oauth2.provider.generator.AuthorizationFlowGenerator;
import org.mule.modules.oauth2.provider.generator.CreateAccessTokenFlowGenerator;
import org.mule.modules.oauth2.provider.generator.FlowGenerator;
import org.mule.modules.oauth2.provider.generator.StaticWebContentFlowGenerator;
import org.mule.modules.oauth2.provider.processor.ValidateClientCredentials;
import org.mule.modules.oauth2.provider.ratelimit.RateLimiter;
import org.mule.modules.oauth2.provider.ratelimit.SimpleInMemoryRateLimiter;
import org.mule.modules.oauth2.provider.token.AccessTokenStoreHolder;
import org.mule.modules.oauth2.provider.token.InvalidAccessTokenException;
import org.mule.modules.oauth2.provider.token.InvalidTokenException;
import org.mule.modules.oauth2.provider.token.ObjectStoreTokenStore;
import org.mule.modules.oauth2.provider.token.Token;
import org.mule.modules.oauth2.provider.token.TokenManager;
import org.mule.modules.oauth2.provider.token.TokenStore;
import org.mule.security.DefaultSecurityContext;
import org.mule.transport.NullPayload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuth2ProviderModule {

	private static final Logger logger = LoggerFactory.getLogger(OAuth2ProviderModule.class);

	/**
	 * The generators run in this list order on each generateFlows call, and each gets the same
	 * MuleContext and Configuration. The list is static, so all module instances share these
	 * generator objects.
	 */
	private static final List<? extends FlowGenerator> FLOW_GENERATORS = Arrays.asList(
            new StaticWebContentFlowGenerator(),
            new AuthorizationFlowGenerator(),
            new CreateAccessTokenFlowGenerator());

	//Default ObjectStore expiration interval will be 10 percents of TTL
	//Settings must be in milliseconds
	private static final int EXPIRATION_INTERVAL_PERCENTAGE = 10;

	/**
	 * Injected by the container or set through setMuleContext. It is handed to every flow
	 * generator.
	 */
	@Inject
	private MuleContext muleContext;

	//Provider configuration parameters
	private String providerName;
	/**
	 * host and port are passed into Configuration unchanged.
	 */
	private String host;
	private int port;

	/**
	 * Client store.
	 *
	 * @sample.xml <oauth2-provider:client-store ref="ref-to-spring-bean">
	 */
	private ClientStore clientStore;

	/**
	 * Authorization code store.
	 *
	 * @sample.xml <oauth2-provider:authorization-code-store ref="ref-to-spring-bean">
	 */
	private AuthorizationCodeStore authorizationCodeStore;

	/**
	 * Token store.
	 *
	 * @sample.xml <oauth2-provider:token-store ref="ref-to-spring-bean">
	 */
	private TokenStore tokenStore;

	/**
	 * Login page.
	 */
	private String loginPage;

	/**
	 * Provider-wide scopes, passed into Configuration as is. The scopes parameter of validate
	 * shadows this field and is a separate, per-call requirement.
	 */
	private String scopes;

	/**
	 * Passed into Configuration alongside scopes.
	 */
	private String defaultScopes;

	/**
	 * Authorization endpoint path.
	 */
	private String authorizationEndpointPath;


	/**
	 * Access token endpoint path.
	 */
	private String accessTokenEndpointPath;

	/**
	 * Authorization code TTL - Time To Live -.
	 */
	private int authorizationTtlSeconds;

	/**
	 * Used twice when the default token store is built: as the TokenManager lifetime and as the
	 * AccessTokens object store TTL. For example, 3600 becomes 3600000 ms with a purge every
	 * 360000 ms.
	 */
	private int tokenTtlSeconds;

	//Associated connector
	private Connector connector;

	/**
	 * Passed into Configuration next to connector.
	 */
	private HttpListenerConfig listenerConfig;

	/**
	 * Resource owner security provider.
	 *
	 * @sample.xml <oauth2-provider:resource-owner-security-provider ref="ref-to-bean">
	 */
	private SecurityProvider resourceOwnerSecurityProvider;

	/**
	 * Client security provider.
	 *
	 * @sample.xml <oauth2-provider:client-security-provider ref="ref-to-bean">
	 */
	private SecurityProvider clientSecurityProvider;

	/**
	 * Besides going into Configuration, this decides whether revokeToken also accepts a refresh
	 * token.
	 */
	private boolean enableRefreshToken;

	/**
	 * Raw text that Utils.parseProviderGrantTypes parses only when the Configuration is built.
	 */
	private String supportedGrantTypes;

	/**
	 * If this is still null when the Configuration is built, a SimpleInMemoryRateLimiter is
	 * created and stored here, so getRateLimiter returns it afterwards.
	 */
	private RateLimiter rateLimiter;

	/**
	 * Clients preloaded into the client store each time configureStores runs, after any default
	 * store exists.
	 */
	private List<Client> clients;

	/**
	 * Needed only when a default client, code or token store has to be created.
	 */
	@Inject
	private ObjectStoreManager objectStoreManager;

	/**
	 * Created in createConfiguration from tokenStore. validate reads it through
	 * isValidAccessToken, so it is null until generateFlows has run.
	 */
	private TokenManager tokenManager;

	/**
	 * Holds the Configuration most recently built by createConfiguration. Each generateFlows call
	 * replaces whatever setConfiguration stored.
	 */
	private Configuration configuration;

	/**
	 * Built at the end of generateFlows. isValidClient calls it, so validateClient depends on
	 * generateFlows having completed.
	 */
	private ValidateClientCredentials clientCredentialsValidator;

	//Generate flows to client authorization, access token retrieval and serving static sources
	public void generateFlows() throws MuleException {
		// createConfiguration also assigns the configuration and tokenManager fields. This local
		// refers to the same object as the field.
		Configuration configuration = createConfiguration();
		for (FlowGenerator flowGenerator : FLOW_GENERATORS) {
			flowGenerator.generate(muleContext, configuration);
		}
		// Created only after every generator has succeeded. If a generator throws, this field
		// keeps its previous value.
		clientCredentialsValidator = new ValidateClientCredentials(configuration);
	}

	/**
	 * The stores must be settled first, because the code and token managers below wrap whatever
	 * stores exist at that moment.
	 */
	private Configuration createConfiguration() {
		configureStores();
		// The seconds become a Joda Duration, so 300 means a five-minute code lifetime.
		AuthorizationCodeManager authorizationCodeManager = new AuthorizationCodeManager(authorizationCodeStore,
				Duration.standardSeconds(authorizationTtlSeconds));
		tokenManager = new TokenManager(tokenStore, Duration.standardSeconds(tokenTtlSeconds));
		// A limiter supplied through setRateLimiter is kept; only a missing one is replaced.
		if (rateLimiter == null) {
			rateLimiter = new SimpleInMemoryRateLimiter();
		}
		// The arguments follow the Configuration constructor's positional order, so reordering
		// them would silently swap settings of the same type.
		configuration = new Configuration(providerName,
				connector,
				listenerConfig,
				host,
				port,
				resourceOwnerSecurityProvider,
				clientSecurityProvider,
				loginPage,
				authorizationEndpointPath,
				accessTokenEndpointPath,
				clientStore,
				authorizationCodeManager,
				tokenManager,
				scopes,
				defaultScopes,
				enableRefreshToken,
				Utils.parseProviderGrantTypes(supportedGrantTypes),
				rateLimiter
		);

		return configuration;
	}

	/**
	 * Defaults come first so that clientStore exists before the configured clients are added to
	 * it.
	 */
	private void configureStores() {
		initializeDefaultStores();

		//Add configured clients
		if (clients != null && clientStore != null) {
			// Each configured client goes through addClient. Whatever the store does with a
			// repeated client id is its own rule.
			for (Client client : clients) {
				clientStore.addClient(client);
			}
		}
	}

	/**
	 * Only stores that are still null get a default. Stores set through the setters are left
	 * untouched.
	 */
	private void initializeDefaultStores() {

		//Use ObjectStore's as default stores where needed
		if (useDefaultClientStore()) {
			// The "Clients" object store is requested as persistent, the true argument.
			clientStore = new ObjectStoreClientStore();
			((ObjectStoreClientStore) clientStore).setObjectStore(objectStoreManager.getObjectStore("Clients", true));
			try {
				((ListableObjectStore) ((ObjectStoreClientStore) clientStore).getClientObjectStore()).open();
			} catch (ObjectStoreException ose) {
				throw new RuntimeException("Error initializing persistent object store for Clients");
			}
		}
		//Entries expire after the TTL; expired entries are purged at an interval of a percentage of the TTL
		if (useDefaultAuthorizationCodeStore()) {
			// Example: 600 s gives a 600000 ms TTL and a purge interval of 600000 * 10 / 100 =
			// 60000 ms.
			long authorizationTtlMilliseconds = TimeUnit.SECONDS.toMillis(authorizationTtlSeconds);
			// Authorization codes live in a non-persistent store. Here -1 sets no entry limit and
			// the TTL matches authorizationTtlSeconds.
			authorizationCodeStore = new ObjectStoreAuthorizationCode();
			((ObjectStoreAuthorizationCode) authorizationCodeStore).setObjectStore(objectStoreManager.getObjectStore("AuthorizationCodes", false, -1, (int) authorizationTtlMilliseconds,
					(int) (authorizationTtlMilliseconds * EXPIRATION_INTERVAL_PERCENTAGE / 100)));
		}

		if (useDefaultTokenStore()) {
			long tokenTtlMilliseconds = TimeUnit.SECONDS.toMillis(tokenTtlSeconds);
			// Access and refresh tokens use two separate object stores.
			tokenStore = new ObjectStoreTokenStore();
			((ObjectStoreTokenStore) tokenStore).setRefreshTokenObjectStore(objectStoreManager.getObjectStore("RefreshTokens"));
			((ObjectStoreTokenStore) tokenStore).setAccessTokenObjectStore(objectStoreManager.getObjectStore("AccessTokens", false, -1, (int) tokenTtlMilliseconds,
					(int) (tokenTtlMilliseconds * EXPIRATION_INTERVAL_PERCENTAGE / 100)));
		}
	}

	private boolean useDefaultClientStore() {
		return clientStore == null;
	}

	private boolean useDefaultTokenStore() {
		return tokenStore == null;
	}

	private boolean useDefaultAuthorizationCodeStore() {
		return authorizationCodeStore == null;
	}

	/**
	 * Validates the client credentials. If valid, the client will be added to the flow variables. If invalid, an HTTP status of 403 will be returned.
	 * {@sample.xml ../../../doc/oauth2-provider.xml.sample oauth2-provider:validate-client}
	 *
	 * @param outboundHeaders Outbound headers to set HTTP status
	 * @param muleEvent
	 * @return processed event
	 * @throws Exception
	 */
	@Inject
	public MuleEvent validateClient(@OutboundHeaders Map<String, Object> outboundHeaders,
									MuleEvent muleEvent, SourceCallback sourceCallback) throws Exception {
		// The validator may add the "mule.oauth2.client" flow variable. Its absence means the
		// credentials were rejected.
		if (!isValidClient(muleEvent)) {
			// On failure the status is 403 and the payload is emptied. The event returns without
			// calling sourceCallback, so the nested processors never run.
			outboundHeaders.put("http.status", 403);
			muleEvent.getMessage().setPayload(NullPayload.getInstance());
			return muleEvent;
		}

		// Valid clients continue into the nested processors with the client now available as a
		// flow variable.
		return sourceCallback.processEvent(muleEvent);
	}

	//Checks whether credentials are valid; a valid client is set in the flow variables
	private boolean isValidClient(MuleEvent muleEvent) throws MuleException {
		// Success is judged afterwards by checking for the flow variable this call may have set.
		clientCredentialsValidator.process(muleEvent);
		return muleEvent.getFlowVariableNames().contains("mule.oauth2.client");
	}

	/**
	 * Protects a flow with out of the box oauth.
	 * {@sample.xml ../../../doc/oauth2-provider.xml.sample oauth2-provider:protect-resource}
	 *
	 * @param accessToken     Access token, expected as an inbound property of the request.
	 * @param authorization   Bearer token (access token), expected as a header of the HTTP request.
	 * @param outboundHeaders Outbound headers to set HTTP status
	 * @param scopes          Scopes of which the token must grant at least one
	 * @param resourceOwnerRoles Resource owner roles of which the token must grant at least one
	 * @param muleEvent
	 * @return processed event
	 * @throws Exception
	 */
	@Inject
	public MuleEvent validate(
			@InboundHeaders(value = "access_token?") String accessToken,
			@InboundHeaders(value = "Authorization?") String authorization,
			@OutboundHeaders Map<String, Object> outboundHeaders,
			String scopes,
			String resourceOwnerRoles,
			boolean throwExceptionOnUnaccepted,
			MuleEvent muleEvent,
			SourceCallback sourceCallback) throws Exception {

		//Cannot specify access token as both parameter and header
		if (StringUtils.isNotBlank(accessToken) && StringUtils.isNotBlank(authorization)) {
			// Supplying both the access_token header and an Authorization header is rejected with
			// 400 before any token lookup.
			outboundHeaders.put("http.status", 400);
			muleEvent.getMessage().setPayload(NullPayload.getInstance());
			return muleEvent;
		}

		//Prefer the access token parameter, otherwise use the bearer Authorization header
		String actualAccessToken = StringUtils.isNotBlank(accessToken) ? accessToken :
				Utils.extractCredentialsFromAuthorizationHeader(authorization, "Bearer", "UTF-8");

		//If no access token was found, look into query parameters
		if (StringUtils.isBlank(actualAccessToken)) {
			// As a last resort, the token comes from the "access_token" entry of the query
			// parameter map that the HTTP listener stores as an inbound property.
			Map<String, Object> parameters = muleEvent.getMessage().getInboundProperty("http.query.params");
			actualAccessToken = (String) parameters.get("access_token");
		}

		if (!isValidAccessToken(actualAccessToken, scopes, resourceOwnerRoles, muleEvent)) {
			// The flag picks between two failure modes: an InvalidAccessTokenException for the
			// flow's exception handling, or a quiet 403 with an empty payload.
			if (throwExceptionOnUnaccepted) {
				throw new InvalidAccessTokenException("Invalid access token");
			}
			outboundHeaders.put("http.status", 403);
			muleEvent.getMessage().setPayload(NullPayload.getInstance());
			return muleEvent;
		}

		// On success, isValidAccessToken has already stored the token holder and any security
		// context on the event.
		return sourceCallback.processEvent(muleEvent);
	}

	//Creates a client and adds it to the client store
	public void createClient(String clientId,
									String secret,
									ClientType type,
									String clientName,
									String description,
									String principal,
									List<String> redirectUris,
									List<Constants.RequestGrantType> authorizedGrantTypes,
									List<String> scopes) {

		// The constructor takes the credential and grant data, and the descriptive fields are set
		// afterwards. clientStore must already exist, either set directly or created by
		// generateFlows.
		Client client = new Client(clientId, secret, type, redirectUris, authorizedGrantTypes, scopes);
		client.setClientName(clientName);
		client.setDescription(description);
		client.setPrincipal(principal);
		clientStore.addClient(client);
	}

	public void deleteClient(String clientId) throws NoSuchClientException {
		// Any NoSuchClientException from the store propagates to the caller.
		clientStore.removeClient(clientId);
	}

	public void revokeToken(String token) throws InvalidTokenException {
		// The value is first tried as an access token, and a match removes that entry at once.
		AccessTokenStoreHolder accessToken = tokenStore.retrieveByAccessToken(token);
		if (accessToken != null) {
			tokenStore.remove(token);
		} else if (enableRefreshToken) {
			AccessTokenStoreHolder refreshToken = tokenStore.retrieveByRefreshToken(token);
			if (refreshToken != null) {
				// Removal is always keyed by the access token, so revoking a refresh token goes
				// through its holder's access token.
				tokenStore.remove(refreshToken.getAccessToken().getAccessToken());
			} else {
				throw new InvalidTokenException("Token is invalid");
			}
		} else {
			throw new InvalidTokenException("Token is invalid");
		}
	}

	private boolean isValidAccessToken(String accessToken, String scopes, String resourceOwnerRoles, MuleEvent muleEvent) {
		// Returns null for unknown or expired tokens, and either case counts as invalid.
		AccessTokenStoreHolder tokenHolder = tokenManager.getNonExpiredAccessTokenHolder(accessToken);
		if (tokenHolder == null) {
			return false;
		}
		// Both checks must pass, and the role check is skipped if the scope check fails.
		boolean valid = areScopesValid(tokenHolder.getAccessToken(), scopes)
				&& areResourceOwnerRolesValid(tokenHolder, resourceOwnerRoles);
		if (valid) {
			Authentication resourceOwnerAuthentication = tokenHolder.getResourceOwnerAuthentication();
			// The session security context is replaced only when the token carries a resource
			// owner authentication.
			if (resourceOwnerAuthentication != null) {
				muleEvent.getSession().setSecurityContext(new DefaultSecurityContext(resourceOwnerAuthentication));
			}
			// Downstream processors can read the whole token holder from this flow variable.
			muleEvent.setFlowVariable("mule.oauth2.access_token_store_holder", tokenHolder);
		}
		return valid;
	}

	//Checks whether given scopes are granted to provided token
	private boolean areScopesValid(Token token, String scopes) {
		// A blank requirement means the protected resource needs no particular scope.
		if (StringUtils.isBlank(scopes)) {
			return true;
		}
		// Passes when the two collections share at least one scope. For example, token scopes
		// [READ, WRITE] against a required list that tokenizes to [WRITE, ADMIN] intersect in
		// [WRITE], so the check passes.
		return CollectionUtils.isNotEmpty(CollectionUtils.intersection(token.getScopes(), Utils.tokenize(scopes)));
	}

	//Checks whether token grants any of given resource owner roles
	private boolean areResourceOwnerRolesValid(AccessTokenStoreHolder tokenHolder, String resourceOwnerRoles) {
		// A blank role list places no role restriction on the resource owner.
		if (StringUtils.isBlank(resourceOwnerRoles)) {
			return true;
		}
		// Works like the scope check: one shared role between the holder's resource owner roles
		// and the required roles is enough.
		return CollectionUtils.isNotEmpty(CollectionUtils.intersection(tokenHolder.getResourceOwnerRoles(),
				Utils.tokenize(resourceOwnerRoles)));
	}

	public MuleContext getMuleContext() {
		return muleContext;
	}

	public void setMuleContext(MuleContext muleContext) {
		this.muleContext = muleContext;
	}

	/**
	 * Returns null until generateFlows or setConfiguration has run.
	 */
	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public ClientStore getClientStore() {
		return clientStore;
	}

	/**
	 * A store set here before generateFlows stops the default ObjectStore client store from being
	 * created.
	 */
	public void setClientStore(ClientStore clientStore) {
		this.clientStore = clientStore;
	}

	public AuthorizationCodeStore getAuthorizationCodeStore() {
		return authorizationCodeStore;
	}

	public void setAuthorizationCodeStore(AuthorizationCodeStore authorizationCodeStore) {
		this.authorizationCodeStore = authorizationCodeStore;
	}

	public TokenStore getTokenStore() {
		return tokenStore;
	}

	public void setTokenStore(TokenStore tokenStore) {
		this.tokenStore = tokenStore;
	}

	public String getLoginPage() {
		return loginPage;
	}

	public void setLoginPage(String loginPage) {
		this.loginPage = loginPage;
	}

	public String getDefaultScopes() {
		return defaultScopes;
	}

	public void setDefaultScopes(String defaultScopes) {
		this.defaultScopes = defaultScopes;
	}

	public String getScopes() {
		return scopes;
	}

	public void setScopes(String scopes) {
		this.scopes = scopes;
	}

	public String getAuthorizationEndpointPath() {
		return authorizationEndpointPath;
	}

	public void setAuthorizationEndpointPath(String authorizationEndpointPath) {
		this.authorizationEndpointPath = authorizationEndpointPath;
	}

	public String getAccessTokenEndpointPath() {
		return accessTokenEndpointPath;
	}

	public void setAccessTokenEndpointPath(String accessTokenEndpointPath) {
		this.accessTokenEndpointPath = accessTokenEndpointPath;
	}

	public int getAuthorizationTtlSeconds() {
		return authorizationTtlSeconds;
	}

	public void setAuthorizationTtlSeconds(int authorizationTtlSeconds) {
		this.authorizationTtlSeconds = authorizationTtlSeconds;
	}

	public int getTokenTtlSeconds() {
		return tokenTtlSeconds;
	}

	public void setTokenTtlSeconds(int tokenTtlSeconds) {
		this.tokenTtlSeconds = tokenTtlSeconds;
	}

	public Connector getConnector() {
		return connector;
	}

	public void setConnector(Connector connector) {
		this.connector = connector;
	}

	public HttpListenerConfig getListenerConfig() {
		return listenerConfig;
	}

	public void setListenerConfig(HttpListenerConfig listenerConfig) {
		this.listenerConfig = listenerConfig;
	}


	public SecurityProvider getResourceOwnerSecurityProvider() {
		return resourceOwnerSecurityProvider;
	}

	public void setResourceOwnerSecurityProvider(SecurityProvider resourceOwnerSecurityProvider) {
		this.resourceOwnerSecurityProvider = resourceOwnerSecurityProvider;
	}

	public SecurityProvider getClientSecurityProvider() {
		return clientSecurityProvider;
	}

	public void setClientSecurityProvider(SecurityProvider clientSecurityProvider) {
		this.clientSecurityProvider = clientSecurityProvider;
	}

	public boolean isEnableRefreshToken() {
		return enableRefreshToken;
	}

	public void setEnableRefreshToken(boolean enableRefreshToken) {
		this.enableRefreshToken = enableRefreshToken;
	}

	public String getSupportedGrantTypes() {
		return supportedGrantTypes;
	}

	public void setSupportedGrantTypes(String supportedGrantTypes) {
		this.supportedGrantTypes = supportedGrantTypes;
	}

	public RateLimiter getRateLimiter() {
		return rateLimiter;
	}

	/**
	 * Must be set before generateFlows to replace the default in-memory limiter.
	 */
	public void setRateLimiter(RateLimiter rateLimiter) {
		this.rateLimiter = rateLimiter;
	}

	/**
	 * These clients are read only when generateFlows builds the stores, so a later change is not
	 * seen until the next build.
	 */
	public void setClients(List<Client> clients) {
		this.clients = clients;
	}

	public List<Client> getClients() {
		return clients;
	}

	/**
	 * Must be set before generateFlows whenever a default store has to be created.
	 */
	public void setObjectStoreManager(ObjectStoreManager objectStoreManager) {
		this.objectStoreManager = objectStoreManager;
	}

	public ObjectStoreManager getObjectStoreManager() {
		return objectStoreManager;
	}
}
