package org.mule.modules.oauth2.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mule.modules.oauth2.provider.example.HostExample.event;
import static org.mule.modules.oauth2.provider.example.HostExample.params;
import static org.mule.modules.oauth2.provider.example.HostExample.request;
import static org.mule.modules.oauth2.provider.example.HostExample.startProvider;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.mule.DefaultMuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.callback.SourceCallback;
import org.mule.api.store.ObjectStore;
import org.mule.module.http.api.listener.HttpListenerConfig;
import org.mule.module.http.internal.listener.DefaultHttpListenerConfig;
import org.mule.modules.oauth2.provider.adapters.OAuth2ProviderModuleLifecycleAdapter;
import org.mule.modules.oauth2.provider.client.Client;
import org.mule.modules.oauth2.provider.client.ClientType;
import org.mule.modules.oauth2.provider.client.NoSuchClientException;
import org.mule.modules.oauth2.provider.example.HostExample;
import org.mule.modules.oauth2.provider.token.InvalidAccessTokenException;
import org.mule.modules.oauth2.provider.token.InvalidTokenException;
import org.mule.transport.NullPayload;
import org.mule.util.store.MuleObjectStoreManager;

public class OAuth2ProviderModuleTest {

	private final HttpListenerConfig http = new DefaultHttpListenerConfig("localhost", 8081);
	private OAuth2ProviderModuleLifecycleAdapter provider;
	/**
	 * Stands in for the protected flow. A payload of "served" shows that the flow was reached.
	 */
	private final SourceCallback callback = event -> {
		event.getMessage().setPayload("served");
		return event;
	};

	@Before
	public void start() throws Exception {
		provider = startProvider(http);
	}

	/**
	 * The status is boxed, so the assertions pass only while the provider sets it as an Integer.
	 */
	static Object status(MuleEvent event) {
		return event.getMessage().getOutboundProperty("http.status");
	}

	private String passwordGrant(String scope) throws Exception {
		final MuleEvent response = request(http, "/token", null, params("grant_type", "password", "username", "john", "password", "doe",
				"scope", scope, "client_id", "myclient", "client_secret", "s3cret"));
		// Null when the response carries no access token.
		return StringUtils.substringBetween(response.getMessageAsString(), "\"access_token\":\"", "\"");
	}

	private MuleEvent validate(String accessToken, String authorization, String query, String scopes, String roles) throws Exception {
		return HostExample.validate(provider, accessToken, authorization, query, scopes, roles, callback);
	}

	@Test
	public void configIsParsedIntoTheLicenceCheckerWhichRefuses() {
		final String outcome = HostExample.readConfig(HostExample.CONFIG);
		assertTrue(outcome, outcome.startsWith("example-provider (org.mule.modules.oauth2.provider.adapters.OAuth2ProviderModuleLicenseChecker) refused: "
				+ "The OAuth provider module 1.5 is not licensed"));
		assertEquals("base (java.util.ArrayList) refused: Error creating bean with name 'base': Bean definition is abstract",
				HostExample.readConfig("org/mule/modules/oauth2/provider/abstract-bean.xml"));
	}

	@Test
	public void startGeneratesFlowsOnTheHostAndPortWithoutListenerConfig() throws Exception {
		final OAuth2ProviderModuleLifecycleAdapter onHostAndPort = new OAuth2ProviderModuleLifecycleAdapter();
		onHostAndPort.setMuleContext(new DefaultMuleContext());
		// Records the purge interval asked for each object store by name.
		final Map<String, Integer> purgeIntervals = new HashMap<>();
		onHostAndPort.setObjectStoreManager(new MuleObjectStoreManager() {
			@Override
			public <T extends ObjectStore<? extends Serializable>> T getObjectStore(String name, boolean isPersistent, int maxEntries, int entryTTL,
					int expirationInterval) {
				purgeIntervals.put(name, expirationInterval);
				return super.getObjectStore(name, isPersistent, maxEntries, entryTTL, expirationInterval);
			}
		});
		// 3 days is 259,200 s, or 259,200,000 ms. The purge interval asserted below, 25,920,000
		// ms, is a tenth of that.
		onHostAndPort.setAuthorizationTtlSeconds(3 * 24 * 3600);
		onHostAndPort.setTokenTtlSeconds(3 * 24 * 3600);
		onHostAndPort.setProviderName("p");
		onHostAndPort.setHost("localhost");
		onHostAndPort.setPort(9999);
		onHostAndPort.setAuthorizationEndpointPath("authorize");
		onHostAndPort.setAccessTokenEndpointPath("token");
		onHostAndPort.initialise();
		onHostAndPort.start();
		assertNotNull(onHostAndPort.getMuleContext().getRegistry().lookupFlowConstruct("p/authorize"));
		// The generated listener config is registered under "host:port".
		final HttpListenerConfig listenerConfig = onHostAndPort.getMuleContext().getRegistry().lookupObject("localhost:9999");
		assertEquals(400, status(request(listenerConfig, "/token", null, params("grant_type", "password"))));
		assertNotNull(request(listenerConfig, "/www-static/login.css", null, null));
		assertEquals(25920000, (int) purgeIntervals.get("AuthorizationCodes"));
		assertEquals(25920000, (int) purgeIntervals.get("AccessTokens"));
	}

	@Test
	public void staticContentIsServedFromTheClasspath() throws Exception {
		final MuleEvent response = request(http, "/www-static/login.css", null, null);
		assertEquals("text/css", response.getMessage().getOutboundProperty("Content-Type"));
		assertEquals(((byte[]) response.getMessage().getPayload()).length, (int) response.getMessage().getOutboundProperty("Content-Length"));
		// Both a missing file and a ".." path give no event at all.
		assertNull(request(http, "/www-static/missing.css", null, null));
		assertNull(request(http, "/www-static/../templates/login.html", null, null));

		final boolean[] closed = {false};
		final Thread thread = Thread.currentThread();
		final ClassLoader loader = thread.getContextClassLoader();
		// Wraps each resource stream to record whether it is closed. The loader is restored in
		// finally so other tests keep the original one.
		thread.setContextClassLoader(new ClassLoader(loader) {
			@Override
			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					@Override
					public void close() throws IOException {
						closed[0] = true;
						super.close();
					}
				};
			}
		});
		try {
			request(http, "/www-static/login.css", null, null);
		} finally {
			thread.setContextClassLoader(loader);
		}
		assertTrue(closed[0]);
	}

	@Test
	public void protectedResourceNeedsAValidTokenWithAScopeAndRole() throws Exception {
		final String accessToken = passwordGrant("READ");
		// A token with READ passes "READ WRITE" because any one listed scope is enough. The check
		// against WRITE alone below fails.
		MuleEvent served = validate(accessToken, null, null, "READ WRITE", "ADMIN USER");
		assertEquals("served", served.getMessage().getPayload());
		assertEquals("john", served.getSession().getSecurityContext().getAuthentication().getPrincipal());
		assertNotNull(served.getFlowVariable("mule.oauth2.access_token_store_holder"));
		assertEquals("served", validate(null, "Bearer " + accessToken, null, null, null).getMessage().getPayload());
		assertEquals("served", validate(null, null, accessToken, null, null).getMessage().getPayload());

		assertEquals(403, status(validate(accessToken, null, null, "WRITE", null)));
		assertEquals(403, status(validate(accessToken, null, null, null, "ADMIN")));
		assertEquals(403, status(validate("forged", null, null, null, null)));
		// Giving the token both as a parameter and in the header is a 400.
		assertEquals(400, status(validate(accessToken, "Bearer " + accessToken, null, null, null)));
		// A refused request never reaches the callback, so the payload stays NullPayload.
		assertTrue(validate(accessToken, null, null, "WRITE", null).getMessage().getPayload() instanceof NullPayload);
		try {
			// Called this way, a refusal throws instead of answering 403.
			provider.validate(accessToken, null, new HashMap<String, Object>(), "WRITE", null, true, event("/", null, null), callback);
			fail();
		} catch (InvalidAccessTokenException expected) {
		}
	}

	@Test
	public void validateClientSetsTheClientFlowVariable() throws Exception {
		final MuleEvent valid = HostExample.validateClient(provider, "s3cret", callback);
		assertEquals("myclient", ((Client) valid.getFlowVariable("mule.oauth2.client")).getClientId());
		assertEquals("served", valid.getMessage().getPayload());
		final MuleEvent invalid = HostExample.validateClient(provider, "guess", callback);
		assertEquals(403, status(invalid));
		// The client flow variable is set only when the client is valid.
		assertNull(invalid.getFlowVariable("mule.oauth2.client"));
	}

	@Test
	public void clientsAreCreatedAndDeletedAndTokensRevoked() throws Exception {
		provider.createClient("other", "x", ClientType.CONFIDENTIAL, "Other", null, null, Collections.singletonList("http://o"),
				Collections.singletonList(Constants.RequestGrantType.CLIENT_CREDENTIALS), Collections.singletonList("READ"));
		final MuleEvent created = request(http, "/token", null, params("grant_type", "client_credentials", "client_id", "other", "client_secret", "x"));
		assertEquals(200, status(created));
		provider.deleteClient("other");
		// A deleted client can no longer get tokens, and deleting it again throws.
		assertEquals(400, status(request(http, "/token", null, params("grant_type", "client_credentials", "client_id", "other", "client_secret", "x"))));
		try {
			provider.deleteClient("other");
			fail();
		} catch (NoSuchClientException expected) {
		}

		final String accessToken = passwordGrant("READ");
		provider.revokeToken(accessToken);
		assertEquals(403, status(validate(accessToken, null, null, null, null)));
		try {
			// Revoking a token a second time throws.
			provider.revokeToken(accessToken);
			fail();
		} catch (InvalidTokenException expected) {
		}
	}
}
