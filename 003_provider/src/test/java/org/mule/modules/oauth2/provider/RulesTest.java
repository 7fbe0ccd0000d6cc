package org.mule.modules.oauth2.provider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import org.joda.time.Duration;
import org.junit.Test;
import org.mule.modules.oauth2.provider.Constants.RequestGrantType;
import org.mule.modules.oauth2.provider.Constants.ResponseType;
import org.mule.modules.oauth2.provider.code.AuthorizationCodeManager;
import org.mule.modules.oauth2.provider.code.ObjectStoreAuthorizationCode;
import org.mule.modules.oauth2.provider.config.Configuration;
import org.mule.modules.oauth2.provider.processor.RequestProcessingException;
import org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType;
import org.mule.modules.oauth2.provider.token.InvalidGrantException;
import org.mule.modules.oauth2.provider.token.ObjectStoreTokenStore;
import org.mule.modules.oauth2.provider.token.TokenManager;
import org.mule.util.store.MuleObjectStoreManager;

public class RulesTest {

	private final MuleObjectStoreManager objectStoreManager = new MuleObjectStoreManager();

	@Test
	public void missingParametersMapToTheirErrorTypes() {
		assertEquals(ErrorType.INVALID_CLIENT_ID, ErrorType.findByParameterName("client_id"));
		assertEquals(ErrorType.INVALID_REDIRECTION_URI, ErrorType.findByParameterName("redirect_uri"));
		// A parameter with no error type of its own gives null.
		assertNull(ErrorType.findByParameterName("code"));
		// Errors about the redirect URI never redirect, while scope errors do.
		assertFalse(ErrorType.INVALID_REDIRECTION_URI.isDoRedirect());
		assertTrue(ErrorType.INVALID_SCOPE.isDoRedirect());
	}

	@Test
	public void effectiveScopesAreTheRequestedOnesWithinClientAndProviderScopes() throws Exception {
		final List<String> supported = asList("READ", "WRITE");
		assertEquals(asList("READ"), Utils.computeEffectiveScopeOrFail(asList("READ"), supported, supported));
		// An empty request yields every supported scope.
		assertEquals(supported, Utils.computeEffectiveScopeOrFail(Collections.<String>emptyList(), supported, supported));
		// ADMIN is refused both when the client lacks it and when only the provider lacks it.
		for (List<String> clientScopes : asList(asList("READ"), asList("READ", "WRITE", "ADMIN"))) {
			try {
				Utils.computeEffectiveScopeOrFail(asList("READ", "ADMIN"), clientScopes, supported);
				fail();
			} catch (RequestProcessingException rpe) {
				assertEquals(ErrorType.INVALID_SCOPE, rpe.getErrorType());
			}
		}
	}

	@Test
	public void grantTypesAreSupportedAsConfigured() {
		// Grant types are parsed from a space-separated, case-insensitive list. "implicit" enables
		// the TOKEN response type but not the IMPLICIT request grant.
		final Configuration configuration = new Configuration(null, null, null, null, 0, null, null, null, null, null, null, null, null,
				"READ", "READ", false, Utils.parseProviderGrantTypes("implicit Client_Credentials"), null);
		assertTrue(configuration.isAuthorizationResponseTypeSupported(ResponseType.TOKEN));
		assertFalse(configuration.isAuthorizationResponseTypeSupported(ResponseType.CODE));
		assertTrue(configuration.isRequestGrantTypeSupported(RequestGrantType.CLIENT_CREDENTIALS));
		assertFalse(configuration.isRequestGrantTypeSupported(RequestGrantType.IMPLICIT));
		assertFalse(configuration.isRequestGrantTypeSupported(RequestGrantType.REFRESH_TOKEN));
		// The password grant brings the refresh grant with it. The configuration above has no
		// refresh because it lacks the password grant.
		assertTrue(Utils.parseProviderGrantTypes("RESOURCE_OWNER_PASSWORD_CREDENTIALS").get(0).getRequestGrantTypes().contains(RequestGrantType.REFRESH_TOKEN));
	}

	@Test
	public void codesAreRedeemedOnceByTheirClientAndRedirectUriBeforeTheyExpire() throws Exception {
		final ObjectStoreAuthorizationCode store = new ObjectStoreAuthorizationCode();
		store.setObjectStore(objectStoreManager.getObjectStore("AuthorizationCodes"));
		final AuthorizationCodeManager live = new AuthorizationCodeManager(store, Duration.standardMinutes(1));
		// Shares the store but issues codes that have already expired.
		final AuthorizationCodeManager expired = new AuthorizationCodeManager(store, Duration.ZERO);

		final String code = live.generateAuthorizationCode("c", "http://r", asList("READ"), null);
		assertEquals(asList("READ"), live.consumeAuthorizationCode(code, "c", "http://r").getScopes());
		assertInvalidGrant(live, code, "c", "http://r");
		// A code issued to client "c" cannot be redeemed by another client.
		assertInvalidGrant(live, live.generateAuthorizationCode("c", "http://r", null, null), "other", "http://r");
		assertInvalidGrant(live, expired.generateAuthorizationCode("c", "http://r", null, null), "c", "http://r");
	}

	private static void assertInvalidGrant(AuthorizationCodeManager manager, String code, String clientId, String redirectUri) {
		try {
			manager.consumeAuthorizationCode(code, clientId, redirectUri);
			fail();
		} catch (InvalidGrantException expected) {
		}
	}

	@Test
	public void accessTokensExpireAfterTheirTtl() {
		final ObjectStoreTokenStore store = new ObjectStoreTokenStore();
		store.setAccessTokenObjectStore(objectStoreManager.getObjectStore("AccessTokens"));
		store.setRefreshTokenObjectStore(objectStoreManager.getObjectStore("RefreshTokens"));
		final String live = new TokenManager(store, Duration.standardMinutes(1)).createAccessToken("c", null, null, false).getAccessToken().getAccessToken();
		// A zero TTL makes this token expired at once, with or without a refresh token.
		final String expired = new TokenManager(store, Duration.ZERO).createAccessToken("c", null, null, true).getAccessToken().getAccessToken();
		final TokenManager tokenManager = new TokenManager(store, Duration.standardMinutes(1));
		assertNotNull(tokenManager.getNonExpiredAccessTokenHolder(live));
		assertNull(tokenManager.getNonExpiredAccessTokenHolder(expired));
		// The expired lookup above removed the token from the store.
		assertNull(store.retrieveByAccessToken(expired));
	}
}
