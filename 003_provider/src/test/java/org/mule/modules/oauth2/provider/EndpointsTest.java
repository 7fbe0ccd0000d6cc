package org.mule.modules.oauth2.provider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mule.modules.oauth2.provider.OAuth2ProviderModuleTest.status;
import static org.mule.modules.oauth2.provider.example.HostExample.REDIRECT_URI;
import static org.mule.modules.oauth2.provider.example.HostExample.params;
import static org.mule.modules.oauth2.provider.example.HostExample.request;
import static org.mule.modules.oauth2.provider.example.HostExample.startProvider;

import java.util.Base64;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.mule.api.MuleEvent;
import org.mule.module.http.api.listener.HttpListenerConfig;
import org.mule.module.http.internal.listener.DefaultHttpListenerConfig;
import org.mule.modules.oauth2.provider.Constants.RequestGrantType;
import org.mule.modules.oauth2.provider.adapters.OAuth2ProviderModuleLifecycleAdapter;
import org.mule.modules.oauth2.provider.client.ClientType;

public class EndpointsTest {

	private final HttpListenerConfig http = new DefaultHttpListenerConfig("localhost", 8081);
	private OAuth2ProviderModuleLifecycleAdapter provider;

	@Before
	public void start() throws Exception {
		provider = startProvider(http);
	}

	private MuleEvent authorize(String... parameters) throws Exception {
		// Default authorization form. Entries from the parameters override it through putAll, so a
		// test can change a single field.
		final Map<String, String> form = params("client_id", "myclient", "redirect_uri", REDIRECT_URI, "response_type", "code",
				"state", "s1", "username", "john", "password", "doe");
		form.putAll(params(parameters));
		return request(http, "/authorize", null, form);
	}

	private MuleEvent token(String... parameters) throws Exception {
		final Map<String, String> form = params("client_id", "myclient", "client_secret", "s3cret");
		form.putAll(params(parameters));
		return request(http, "/token", null, form);
	}

	private static String location(MuleEvent event) {
		return event.getMessage().getOutboundProperty("Location");
	}

	private static String json(MuleEvent event, String name) throws Exception {
		// First string value of the JSON field. Null when the field is missing or is not a quoted
		// string, such as expires_in.
		return StringUtils.substringBetween(event.getMessageAsString(), "\"" + name + "\":\"", "\"");
	}

	private static void assertResponse(int status, String body, MuleEvent event) throws Exception {
		assertEquals(status, status(event));
		assertTrue(event.getMessageAsString(), event.getMessageAsString().contains(body));
	}

	@Test
	public void authorizationEndpointAnswersTheLoginPageThenRedirectsWithACodeOrAToken() throws Exception {
		// A request with no form answers the login page. The state is echoed HTML-escaped, so s<1>
		// comes back as s&lt;1&gt;.
		final MuleEvent loginPage = request(http, "/authorize", params("client_id", "myclient", "redirect_uri", REDIRECT_URI,
				"response_type", "code", "scope", "READ", "state", "s<1>"), null);
		assertResponse(200, "name=\"state\" value=\"s&lt;1&gt;\"", loginPage);
		assertTrue(loginPage.getMessageAsString().contains("name=\"redirect_uri\" value=\"" + REDIRECT_URI + "\""));

		final MuleEvent code = authorize();
		assertEquals(302, status(code));
		assertTrue(location(code).matches("http://localhost/callback\\?code=[\\w-]{43}&state=s1"));

		final String implicit = location(authorize("response_type", "token", "scope", "READ WRITE"));
		// The implicit grant puts the token in the fragment, and the space between scopes is
		// form-encoded as '+'.
		assertTrue(implicit, implicit.matches("http://localhost/callback#access_token=[\\w-]{43}&token_type=bearer&expires_in=3600&scope=READ\\+WRITE&state=s1"));
	}

	@Test
	public void authorizationErrorsRedirectOnlyToAKnownClientsRegisteredUri() throws Exception {
		// Until the client and its redirect URI are known, errors are answered with 400 and never
		// redirected, not even to the URI that was sent.
		assertResponse(400, "error=unauthorized_client", authorize("client_id", "nobody"));
		assertResponse(400, "error=invalid_client", authorize("client_id", ""));
		assertResponse(400, "error=invalid_request", authorize("redirect_uri", "http://evil/"));
		assertResponse(400, "error=unsupported_response_type", authorize("response_type", "magic"));
		assertNull(location(authorize("response_type", "magic")));
		// Once the client and its redirect URI check out, errors redirect to the registered URI
		// and carry the state.
		assertEquals(REDIRECT_URI + "?error=invalid_scope&error_description=Scope+%27ADMIN%27+is+not+allowed&state=s1", location(authorize("scope", "ADMIN")));
		assertEquals(REDIRECT_URI + "?error=access_denied&error_description=Invalid+resource+owner+credentials&state=s1", location(authorize("password", "x")));
	}

	@Test
	public void repeatedFailedLoginsAreRateLimitedUntilASuccess() throws Exception {
		// Four failures followed by a success do not block. After five failures in a row, even the
		// right password gets 429 with no redirect.
		for (int i = 0; i < 4; i++) {
			authorize("password", "x");
		}
		assertEquals(302, status(authorize()));
		for (int i = 0; i < 5; i++) {
			assertTrue(location(authorize("password", "x")).contains("access_denied"));
		}
		final MuleEvent blocked = authorize();
		assertEquals(429, status(blocked));
		assertNull(location(blocked));
	}

	@Test
	public void tokenEndpointGrantsCodesPasswordsClientCredentialsAndRefreshTokens() throws Exception {
		// Taking the text up to '&' relies on the state parameter following the code.
		final String code = StringUtils.substringBetween(location(authorize("scope", "WRITE")), "code=", "&");
		final MuleEvent tokens = token("grant_type", "authorization_code", "code", code, "redirect_uri", REDIRECT_URI);
		assertResponse(200, "\"token_type\":\"bearer\"", tokens);
		assertTrue(tokens.getMessageAsString().contains("\"expires_in\":3600"));
		assertEquals("WRITE", json(tokens, "scope"));
		// Codes are single-use, so a second redemption fails.
		assertResponse(400, "{\"error_description\":\"Invalid authorization code\",\"error\":\"invalid_grant\"}",
				token("grant_type", "authorization_code", "code", code, "redirect_uri", REDIRECT_URI));

		final MuleEvent refreshed = token("grant_type", "refresh_token", "refresh_token", json(tokens, "refresh_token"));
		assertEquals("WRITE", json(refreshed, "scope"));
		// The old refresh token is dead once it has been used.
		assertResponse(400, "invalid_grant", token("grant_type", "refresh_token", "refresh_token", json(tokens, "refresh_token")));
		provider.revokeToken(json(refreshed, "refresh_token"));
		assertResponse(400, "invalid_grant", token("grant_type", "refresh_token", "refresh_token", json(refreshed, "refresh_token")));

		// With no scope requested, the password grant gets every scope of the client.
		assertEquals("READ WRITE", json(token("grant_type", "password", "username", "john", "password", "doe"), "scope"));
		assertResponse(400, "invalid_grant", token("grant_type", "password", "username", "john", "password", "x"));
		provider.createClient("my~app", null, ClientType.CONFIDENTIAL, "App", null, "myclient", asList(REDIRECT_URI), asList(RequestGrantType.CLIENT_CREDENTIALS), asList("READ"));
		for (String secret : asList("s3cret", "guess")) {
			// The '~' in the id gives a '+' in the Base64 text, which must not be read as a space.
			final String basic = "Basic " + Base64.getEncoder().encodeToString(("my~app:" + secret).getBytes("UTF-8")); // "bXl+YXBw..."
			assertResponse(secret.equals("s3cret") ? 200 : 400, secret.equals("s3cret") ? "access_token" : "invalid_client",
					request(http, "/token", null, params("grant_type", "client_credentials"), "Authorization", basic));
		}
		final MuleEvent clientCredentials = token("grant_type", "client_credentials", "scope", "READ WRITE");
		assertEquals("READ WRITE", json(clientCredentials, "scope"));
		// The client credentials grant never issues a refresh token.
		assertNull(json(clientCredentials, "refresh_token"));
	}

	@Test
	public void tokenErrorsAreJsonAndNeverRedirect() throws Exception {
		final String code = StringUtils.substringBetween(location(authorize()), "code=", "&");
		// A wrong redirect URI fails the redemption and uses up the code, so the correct call
		// below also fails.
		assertResponse(400, "invalid_grant", token("grant_type", "authorization_code", "code", code, "redirect_uri", REDIRECT_URI + "/other"));
		assertResponse(400, "invalid_grant", token("grant_type", "authorization_code", "code", code, "redirect_uri", REDIRECT_URI));
		assertResponse(400, "\"error\":\"invalid_client\"", token("grant_type", "client_credentials", "client_secret", "guess"));
		// Implicit is a response type of the authorization endpoint, not a grant type of this
		// endpoint.
		assertResponse(400, "\"error\":\"unsupported_grant_type\"", token("grant_type", "implicit"));
		assertResponse(400, "\"error\":\"unsupported_grant_type\"", token("grant_type", "magic", "redirect_uri", REDIRECT_URI));
		// A missing code is invalid_request, not invalid_grant.
		assertResponse(400, "\"error\":\"invalid_request\"", token("grant_type", "authorization_code", "redirect_uri", REDIRECT_URI));
		assertResponse(400, "\"error\":\"invalid_scope\"", token("grant_type", "client_credentials", "scope", "ADMIN", "redirect_uri", REDIRECT_URI));
		// Refresh tokens are switched off only after a restart. After that, the refresh grant is
		// reported as unsupported.
		provider.setEnableRefreshToken(false);
		provider.start();
		assertNull(json(token("grant_type", "password", "username", "john", "password", "doe"), "refresh_token"));
		assertResponse(400, "\"error\":\"unsupported_grant_type\"", token("grant_type", "refresh_token", "refresh_token", "any"));
	}
}
