/*
 * Handles a token request by first resolving the grant type and client, then checking a
 * confidential client's credentials and, except for refresh, the client's grant authorization, and
 * then issuing a token by grant type. An authorization code is consumed and lends its scopes and
 * resource owner to the token. A password grant checks the resource owner's credentials. Client
 * credentials give a token with no resource owner and no refresh token. A refresh token is
 * exchanged only when refresh tokens are enabled. The overridden payload method makes error bodies
 * use the same JSON writer as success.
 */
package org.mule.modules.oauth2.provider.processor;

import static org.apache.commons.lang.StringUtils.join;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.INVALID_CLIENT;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.INVALID_GRANT;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.UNAUTHORIZED_CLIENT;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.UNSUPPORTED_GRANT_TYPE;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.mule.api.MuleEvent;
import org.mule.api.security.Authentication;
import org.mule.modules.oauth2.provider.Constants.RequestGrantType;
import org.mule.modules.oauth2.provider.OAuth2Exception;
import org.mule.modules.oauth2.provider.client.Client;
import org.mule.modules.oauth2.provider.client.ClientType;
import org.mule.modules.oauth2.provider.code.AuthorizationCodeStoreHolder;
import org.mule.modules.oauth2.provider.config.Configuration;
import org.mule.modules.oauth2.provider.token.AccessTokenStoreHolder;
import org.mule.modules.oauth2.provider.token.Token;
import org.mule.modules.oauth2.provider.token.TokenManager;

/**
 * The token endpoint (RFC 6749, sections 4.1.3, 4.3, 4.4 and 6): answers a JSON access token response, or a JSON error
 * with status 400; it never redirects.
 */
public class CreateAccessTokenMessageProcessor extends AbstractHttpRequestMessageProcessor {

	public CreateAccessTokenMessageProcessor(Configuration configuration) {
		super(configuration);
	}

	@Override
	protected MuleEvent processRequest(MuleEvent event) throws OAuth2Exception {
		final RequestGrantType grantType = getSupportedRequestGrantTypeOrFail(event);
		final Client client = getKnownClientOrFail(event);
		// Only confidential clients must prove their secret here; other client types pass this
		// check without it.
		if (client.getType() == ClientType.CONFIDENTIAL && !validateClientCredentials(client, event)) {
			throw new RequestProcessingException(INVALID_CLIENT, "Invalid client credentials");
		}
		// Refresh requests skip the per-client grant check; they are gated only by the refresh
		// setting checked in their own case below.
		if (grantType != RequestGrantType.REFRESH_TOKEN && !client.isGrantTypeAuthorized(grantType)) {
			throw new RequestProcessingException(UNAUTHORIZED_CLIENT, "Client is not authorized for grant type " + grantType);
		}

		final TokenManager tokenManager = configuration.getTokenManager();
		final boolean refreshTokenEnabled = configuration.isRefreshTokenEnabled();
		final AccessTokenStoreHolder holder;
		switch (grantType) {
			case AUTHORIZATION_CODE:
				// The scopes and resource owner come from the consumed code, not from this
				// request's parameters.
				final AuthorizationCodeStoreHolder code = configuration.getAuthorizationCodeManager().consumeAuthorizationCode(
						getMandatoryParameterOrFail(event, "code"), client.getClientId(), getMandatoryParameterOrFail(event, "redirect_uri"));
				holder = tokenManager.createAccessToken(client.getClientId(), code.getScopes(), code.getResourceOwnerAuthentication(), refreshTokenEnabled);
				break;
			case PASSWORD:
				final Pair<Boolean, Authentication> login = validateResourceOwnerCredentials(client, event);
				if (!login.getLeft()) {
					throw new RequestProcessingException(INVALID_GRANT, "Invalid resource owner credentials");
				}
				holder = tokenManager.createAccessToken(client.getClientId(), getEffectiveScopes(event, client), login.getRight(), refreshTokenEnabled);
				break;
			case CLIENT_CREDENTIALS:
				// No resource owner takes part, so the token carries a null authentication and
				// never a refresh token, whatever the refresh setting.
				holder = tokenManager.createAccessToken(client.getClientId(), getEffectiveScopes(event, client), null, false);
				break;
			case REFRESH_TOKEN:
				// Because this is checked here rather than earlier, a disabled refresh grant is
				// reported as unsupported_grant_type, not unauthorized_client.
				if (!refreshTokenEnabled) {
					throw new RequestProcessingException(UNSUPPORTED_GRANT_TYPE, "Refresh tokens are not enabled");
				}
				holder = tokenManager.refreshAccessToken(getMandatoryParameterOrFail(event, "refresh_token"), client.getClientId());
				break;
			// Only reached for a grant type that none of the cases above lists.
			default:
				throw new RequestProcessingException(UNSUPPORTED_GRANT_TYPE);
		}

		final Token token = holder.getAccessToken();
		event.getMessage().setOutboundProperty("http.status", 200);
		event.getMessage().setOutboundProperty("Content-Type", "application/json");
		// expires_in stays a number while scope is space-joined, so 3600 and scopes read, write
		// are written as "expires_in":3600,"scope":"read write".
		event.getMessage().setPayload(toJson(keyValuePairsToMap("access_token", token.getAccessToken(), "token_type", "bearer",
				"expires_in", token.getExpiresIn(), "scope", join(token.getScopes(), ' '), "refresh_token", token.getRefreshToken())));
		return event;
	}

	@Override
	protected boolean isRedirectingForError(RequestProcessingException.ErrorType errorType, String redirectUri) {
		// Token errors are always answered in the response body, whatever the error type's
		// redirect flag says.
		return false;
	}

	@Override
	protected Object buildResponsePayload(String encoding, String... parameters) {
		// Error parameters arrive as alternating keys and values, so they reuse the same map and
		// JSON writer as a success; the encoding is not used.
		return toJson(keyValuePairsToMap((Object[]) parameters));
	}

	private String toJson(Map<String, Object> values) {
		// Numbers are written bare and every other value as a quoted string; entries appear in the
		// map's iteration order.
		final StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			// Only the opening brace precedes the first entry, so a length above one means a comma
			// is needed.
			json.append(json.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":");
			if (entry.getValue() instanceof Number) {
				json.append(entry.getValue());
			} else {
				// Backslashes are doubled before quotes are escaped, so the backslashes added for
				// quotes are not doubled again: the value a"b is written as "a\"b".
				json.append('"').append(entry.getValue().toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
		}
		return json.append('}').toString();
	}
}
