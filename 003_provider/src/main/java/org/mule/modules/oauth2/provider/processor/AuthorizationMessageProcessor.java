/*
 * Handles an authorization request by first resolving the client from client_id, then checking the
 * redirect URI, the response type and whether the client may use the grant that response type
 * needs, and by working out the scopes. With no username parameter it answers an HTML login page
 * filled from the request. Otherwise it checks the resource owner's credentials and redirects.
 * Response type token puts an access token with no refresh token into the redirect. Any other
 * supported type instead issues an authorization code, which the token endpoint later consumes
 * against the same client and redirect URI.
 */
package org.mule.modules.oauth2.provider.processor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.apache.commons.lang.StringEscapeUtils.escapeHtml;
import static org.apache.commons.lang.StringUtils.defaultIfEmpty;
import static org.apache.commons.lang.StringUtils.isBlank;
import static org.apache.commons.lang.StringUtils.join;
import static org.mule.modules.oauth2.provider.Constants.ResponseType.TOKEN;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.ACCESS_DENIED;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.UNAUTHORIZED_CLIENT;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.mule.api.MuleEvent;
import org.mule.api.security.Authentication;
import org.mule.modules.oauth2.provider.Constants.RequestGrantType;
import org.mule.modules.oauth2.provider.Constants.ResponseType;
import org.mule.modules.oauth2.provider.OAuth2Exception;
import org.mule.modules.oauth2.provider.client.Client;
import org.mule.modules.oauth2.provider.config.Configuration;
import org.mule.modules.oauth2.provider.token.Token;
import org.mule.util.IOUtils;

/**
 * The authorization endpoint (RFC 6749, sections 4.1.1 and 4.2.1): answers the login page until the resource owner's
 * credentials come, then redirects to the client with an authorization code or, for response type token, an access token.
 */
public class AuthorizationMessageProcessor extends AbstractHttpRequestMessageProcessor {

	/**
	 * Classpath resource used when the configuration gives no login page or an empty one.
	 */
	private static final String DEFAULT_LOGIN_PAGE = "org/mule/modules/oauth2/provider/www/templates/login.html";
	/**
	 * Only these parameters fill {{name}} placeholders in the template; any other placeholder
	 * stays as written.
	 */
	private static final String[] LOGIN_PAGE_PARAMETERS = { "client_id", "redirect_uri", "response_type", "scope", "state" };

	public AuthorizationMessageProcessor(Configuration configuration) {
		super(configuration);
	}

	@Override
	protected MuleEvent processRequest(MuleEvent event) throws OAuth2Exception {
		final Client client = configuration.getClientStore().getClientById(getMandatoryParameterOrFail(event, "client_id"));
		final String redirectUri = getValidRedirectionUriOrFail(client, event);
		final ResponseType responseType = getSupportedResponseTypeOrFail(event);
		// Response type token needs the implicit grant, any other the authorization code grant;
		// this check runs before the login page, so an unauthorized client is refused without one
		// being shown.
		if (!client.isGrantTypeAuthorized(responseType == TOKEN ? RequestGrantType.IMPLICIT : RequestGrantType.AUTHORIZATION_CODE)) {
			throw new RequestProcessingException(UNAUTHORIZED_CLIENT, "Client is not authorized for response type " + responseType);
		}
		final List<String> scopes = getEffectiveScopes(event, client);

		// A missing or blank username answers the login page instead of checking credentials.
		if (isBlank(getOptionalParameter(event, "username"))) {
			return setLoginPageResponse(event);
		}
		final Pair<Boolean, Authentication> login = validateResourceOwnerCredentials(client, event);
		if (!login.getLeft()) {
			throw new RequestProcessingException(ACCESS_DENIED, "Invalid resource owner credentials");
		}

		if (responseType == TOKEN) {
			// The final false asks the token manager for no refresh token; scope is space-joined,
			// so scopes read and write give "read write".
			final Token token = configuration.getTokenManager().createAccessToken(client.getClientId(), scopes, login.getRight(), false).getAccessToken();
			setRedirectResponse(event, buildRedirectUri(redirectUri, event, "access_token", token.getAccessToken(), "token_type", "bearer",
					"expires_in", String.valueOf(token.getExpiresIn()), "scope", join(scopes, ' ')));
		} else {
			// The code is tied to the client, redirect URI, scopes and the login's authentication,
			// which the token endpoint gets back when it consumes the code.
			final String code = configuration.getAuthorizationCodeManager().generateAuthorizationCode(client.getClientId(), redirectUri, scopes, login.getRight());
			setRedirectResponse(event, buildRedirectUri(redirectUri, event, "code", code));
		}
		return event;
	}

	//The login page template carries the request's parameters as {{name}} placeholders
	private MuleEvent setLoginPageResponse(MuleEvent event) {
		final String loginPage = defaultIfEmpty(configuration.getLoginPage(), DEFAULT_LOGIN_PAGE);
		// Looked up through the thread's context class loader, so a configured login page is a
		// classpath resource name, not a file path.
		final InputStream template = Thread.currentThread().getContextClassLoader().getResourceAsStream(loginPage);
		if (template == null) {
			throw new IllegalStateException("Login page not found: " + loginPage);
		}
		String page;
		try {
			// Read as UTF-8 to match the charset declared in the Content-Type below; the finally
			// closes the stream even if reading fails.
			page = new String(IOUtils.toByteArray(template), UTF_8);
		} finally {
			IOUtils.closeQuietly(template);
		}
		for (String parameter : LOGIN_PAGE_PARAMETERS) {
			// Values are HTML-escaped so a parameter cannot break the markup, and a missing one
			// becomes empty: with no state parameter, {{state}} turns into an empty string.
			page = page.replace("{{" + parameter + "}}", escapeHtml(defaultIfEmpty(getOptionalParameter(event, parameter), "")));
		}
		event.getMessage().setOutboundProperty("http.status", 200);
		event.getMessage().setOutboundProperty("Content-Type", "text/html; charset=UTF-8");
		event.getMessage().setPayload(page);
		return event;
	}
}
