/*
 * Base for the provider's HTTP endpoint processors. A subclass implements processRequest, and
 * process hands its result to the next processor; any failure is mapped to a
 * RequestProcessingException and turned into an HTTP reply. That reply is a 500 for server errors,
 * a 429 with no body when a rate limit is hit, a 302 back to redirect_uri when the error type
 * allows it, and otherwise a 400 with form-encoded error fields. The protected helpers read
 * request parameters from the body, headers or query string. They also check response type, grant
 * type, client, redirect URI, scopes and both client and resource owner credentials against the
 * shared configuration.
 */
package org.mule.modules.oauth2.provider.processor;

import static org.apache.commons.lang.ArrayUtils.addAll;
import static org.apache.commons.lang.StringUtils.isBlank;
import static org.apache.commons.lang.StringUtils.isNotBlank;
import static org.apache.commons.lang.StringUtils.stripToEmpty;
import static org.apache.commons.lang.StringUtils.stripToNull;
import static org.apache.commons.lang.Validate.isTrue;
import static org.apache.commons.lang3.tuple.Pair.of;
import static org.mule.modules.oauth2.provider.Constants.ResponseType.TOKEN;
import static org.mule.modules.oauth2.provider.Utils.computeEffectiveScopeOrFail;
import static org.mule.modules.oauth2.provider.Utils.extractCredentialsFromAuthorizationHeader;
import static org.mule.modules.oauth2.provider.Utils.tokenize;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.INVALID_CLIENT_ID;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.INVALID_GRANT;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.INVALID_REDIRECTION_URI;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.INVALID_REQUEST;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.RATE_LIMIT_EXCEEDED;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.SERVER_ERROR;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.UNAUTHORIZED_CLIENT;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.UNSUPPORTED_GRANT_TYPE;
import static org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType.UNSUPPORTED_RESPONSE_TYPE;
import static org.mule.modules.oauth2.provider.ratelimit.RateLimiter.Operation.RESOURCE_OWNER_LOGIN;
import static org.mule.modules.oauth2.provider.ratelimit.RateLimiter.Outcome.FAILURE;
import static org.mule.modules.oauth2.provider.ratelimit.RateLimiter.Outcome.SUCCESS;
import static org.mule.util.ExceptionUtils.getDeepestOccurenceOfType;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.MuleRuntimeException;
import org.mule.api.security.Authentication;
import org.mule.api.security.Credentials;
import org.mule.modules.oauth2.provider.Constants;
import org.mule.modules.oauth2.provider.Constants.RequestGrantType;
import org.mule.modules.oauth2.provider.Constants.ResponseType;
import org.mule.modules.oauth2.provider.OAuth2Exception;
import org.mule.modules.oauth2.provider.Utils;
import org.mule.modules.oauth2.provider.client.Client;
import org.mule.modules.oauth2.provider.client.NoSuchClientException;
import org.mule.modules.oauth2.provider.config.Configuration;
import org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType;
import org.mule.modules.oauth2.provider.ratelimit.RateLimitExceededException;
import org.mule.modules.oauth2.provider.token.InvalidGrantException;
import org.mule.processor.AbstractInterceptingMessageProcessor;
import org.mule.security.DefaultMuleAuthentication;
import org.mule.security.MuleCredentials;

public abstract class AbstractHttpRequestMessageProcessor extends AbstractInterceptingMessageProcessor {

	/**
	 * Source of the client store, rate limiter, security providers, supported types and scopes,
	 * and default scopes that the helpers below consult.
	 */
	protected Configuration configuration;

	public AbstractHttpRequestMessageProcessor(Configuration configuration) {
		this.configuration = configuration;
	}

	@Override
	public final MuleEvent process(MuleEvent event) throws MuleException {
		// processNext sits inside the try, so exceptions thrown by later processors in the chain
		// are also turned into error responses here.
		try {
			return processNext(processRequest(event));
		} catch (RequestProcessingException rpe) {
			return handleException(rpe, event);
		} catch (Exception e) {
			return handleException(convertToRequestProcessingException(e), event);
		}
	}

	protected abstract MuleEvent processRequest(MuleEvent event) throws OAuth2Exception;

	/**
	 * Only the top-level exception is matched against the three direct types. After that the cause
	 * chain is searched, first for a RequestProcessingException and then for an
	 * IllegalArgumentException, such as one from Validate.isTrue. Anything else becomes
	 * SERVER_ERROR wrapping the original so it gets logged.
	 */
	private RequestProcessingException convertToRequestProcessingException(Exception e) {
		if (e instanceof InvalidGrantException) {
			return new RequestProcessingException(INVALID_GRANT, e.getMessage());
		}
		if (e instanceof NoSuchClientException) {
			return new RequestProcessingException(UNAUTHORIZED_CLIENT, e.getMessage());
		}
		if (e instanceof RateLimitExceededException) {
			return new RequestProcessingException(RATE_LIMIT_EXCEEDED);
		}

		final Throwable requestProcessingException = getDeepestOccurenceOfType(e, RequestProcessingException.class);
		if (requestProcessingException != null) {
			return (RequestProcessingException) requestProcessingException;
		}

		final Throwable illegalArgumentException = getDeepestOccurenceOfType(e, IllegalArgumentException.class);
		if (illegalArgumentException != null) {
			return new RequestProcessingException(INVALID_REQUEST, illegalArgumentException.getMessage());
		}

		return new RequestProcessingException(SERVER_ERROR, e);
	}

	protected MuleEvent handleException(RequestProcessingException exception, MuleEvent event) {
		if (exception.getErrorType() == SERVER_ERROR) {
			logger.error("Unexpected exception while handling: " + event, exception);
			event.getMessage().setOutboundProperty("http.status", 500);
			// Body is the form-encoded string "error=<code>" with no description, so internal
			// details are only logged.
			event.getMessage().setPayload(buildResponsePayload(event.getEncoding(), "error", SERVER_ERROR.getErrorCode()));
			return event;
		}

		if (exception.getErrorType() == RATE_LIMIT_EXCEEDED) {
			event.getMessage().setOutboundProperty("http.status", 429);
			event.getMessage().setPayload(null);
			return event;
		}

		// Name/value pairs; a blank message is dropped later by buildEncodedParameters, leaving
		// just the error code.
		final String[] parameters = new String[] { "error", exception.getErrorType().getErrorCode(), "error_description", exception.getMessage() };
		// Read raw rather than through getOptionalParameter, so the value is not URL-decoded here.
		String redirectUri = getParameterFromBodyOrQuery(event, "redirect_uri");

		boolean redirectedForError = false;
		if (isRedirectingForError(exception.getErrorType(), redirectUri)) {
			try {
				// This throws when response_type is missing or unsupported or the URI cannot be
				// parsed; the catch below then falls back to the plain 400 reply.
				final String actualRedirectUri = buildRedirectUri(redirectUri, event, parameters);
				setRedirectResponse(event, actualRedirectUri);
				redirectedForError = true;
			} catch (RequestProcessingException rpe) {
				// if we fail to do redirection for some reason, don't propagate this exception back!
				// one way this can happen if the client uses invalid redirection uri
			}
		}

		if (!redirectedForError) {
			event.getMessage().setOutboundProperty("http.status", 400);
			event.getMessage().setPayload(buildResponsePayload(event.getEncoding(), parameters));
		}

		return event;
	}

	/**
	 * Redirects only for error types flagged for redirection and only when a non-blank
	 * redirect_uri was sent; subclasses may override.
	 */
	protected boolean isRedirectingForError(ErrorType errorType, String redirectUri) {
		return errorType.isDoRedirect() && isNotBlank(redirectUri);
	}

	/**
	 * Default body is a form-encoded string of the pairs; subclasses can override to return
	 * another representation.
	 */
	protected Object buildResponsePayload(String encoding, String... parameters) {
		return buildEncodedParameters(encoding, parameters);
	}

	/**
	 * Payload is cleared because the reply carries its data in the Location header only.
	 */
	protected void setRedirectResponse(MuleEvent event, String actualRedirectUri) {
		event.getMessage().setOutboundProperty("http.status", 302);
		event.getMessage().setOutboundProperty("Content-Type", "application/x-www-form-urlencoded");
		event.getMessage().setOutboundProperty("Location", actualRedirectUri);
		event.getMessage().setPayload(null);
	}

	protected String buildRedirectUri(String redirectUri, MuleEvent event, String... parameters) throws RequestProcessingException {
		ResponseType responseType = getSupportedResponseTypeOrFail(event);
		final boolean parametersInFragment = (responseType == TOKEN);

		// answer 'state' is needed by client, mandatory when present in request
		final String state = getOptionalParameter(event, "state");
		if (isNotBlank(state)) {
			return buildRedirectUri(redirectUri, event.getEncoding(), parametersInFragment, (String[]) addAll(parameters, new String[] { "state", state }));
		}

		return buildRedirectUri(redirectUri, event.getEncoding(), parametersInFragment, parameters);
	}

	/**
	 * Any fragment already on the URI is removed first, so at most one fragment ends up on the
	 * result. When every value is blank, the bare URI is returned with no separator.
	 */
	private String buildRedirectUri(String redirectUri, String encoding, boolean parametersInFragment, String... parameters) throws RequestProcessingException {
		final String encodedParameters = buildEncodedParameters(encoding, parameters);
		final URI uri = newURI(redirectUri);
		final String noFragmentRedirectUri = stripFragment(uri);
		if (isBlank(encodedParameters)) {
			return noFragmentRedirectUri;
		}
		final String parametersSeparator = parametersInFragment ? "#" : (hasQuery(uri) ? "&" : "?");
		return noFragmentRedirectUri + parametersSeparator + encodedParameters;
	}

	private boolean hasQuery(final URI uri) {
		return isNotBlank(uri.getQuery());
	}

	/**
	 * Pairs whose value is null are skipped, but empty strings are kept, unlike
	 * buildEncodedParameters. Keys must be Strings or the cast fails, and a repeated key keeps its
	 * last value. An odd-length argument list throws IllegalArgumentException.
	 */
	protected Map<String, Object> keyValuePairsToMap(Object... parameters) {
		isTrue(parameters.length % 2 == 0, "need an even number of (param name, param value) string pairs");

		final Map<String, Object> result = new HashMap<String, Object>();

		for (int i = 0; i < parameters.length; i += 2) {
			final Object value = parameters[i + 1];
			if (value == null) {
				continue;
			}
			final String key = (String) parameters[i];
			result.put(key, value);
		}

		return result;
	}

	/**
	 * Names are written as given and values URL-encoded in the given charset; pairs with blank
	 * values are skipped. Example: "error", "invalid_request", "error_description", "Missing x"
	 * gives "error=invalid_request&error_description=Missing+x".
	 */
	private String buildEncodedParameters(String encoding, String... parameters) {
		isTrue(parameters.length % 2 == 0, "need an even number of (param name, param value) string pairs");

		final StringBuilder parametersBuilder = new StringBuilder();
		for(int i = 0; i < parameters.length; i += 2) {
			final String name = parameters[i];
			final String value = parameters[i + 1];
			if (isNotBlank(value)) {
				if (parametersBuilder.length() > 0) {
					parametersBuilder.append('&');
				}
				parametersBuilder.append(name).append('=').append(urlEncode(value, encoding));
			}
		}

		return parametersBuilder.toString();
	}

	/**
	 * A blank value counts as missing. The error type is looked up per parameter name, falling
	 * back to INVALID_REQUEST when the name has no specific type.
	 */
	protected String getMandatoryParameterOrFail(MuleEvent event, String parameterName) throws RequestProcessingException {
		final String parameterValue = getOptionalParameter(event, parameterName);
		if (isBlank(parameterValue)) {
			ErrorType errorType = ErrorType.findByParameterName(parameterName);
			if (errorType == null) {
				errorType = INVALID_REQUEST;
			}
			throw new RequestProcessingException(errorType, "Missing mandatory parameter: " + parameterName);
		}
		return parameterValue;
	}

	// we also decode optional parameters from body/query: someone could provide for instance 'redirection_url=http%3A%2F%2Fmycallback%3Fcode%3D1234'
	protected String getOptionalParameter(MuleEvent event, String parameterName) {
		// Blank means absent and yields null; otherwise the value is decoded once with the event's
		// encoding.
		final String parameterValue = getParameterFromBodyOrQuery(event, parameterName);
		if (isBlank(parameterValue)) {
			return null;
		}
		return urlDecode(parameterValue, event.getEncoding());
	}

	/**
	 * An unknown string, which makes valueOfIgnoreCase throw IllegalArgumentException, and a known
	 * type the configuration has not enabled both produce UNSUPPORTED_RESPONSE_TYPE with the same
	 * message.
	 */
	protected ResponseType getSupportedResponseTypeOrFail(MuleEvent event) throws RequestProcessingException {
		final String responseTypeString = getMandatoryParameterOrFail(event, "response_type");
		try {
			final ResponseType responseType = Constants.ResponseType.valueOfIgnoreCase(responseTypeString);
			if (!configuration.isAuthorizationResponseTypeSupported(responseType)) {
				throw new RequestProcessingException(UNSUPPORTED_RESPONSE_TYPE, buildUnsupportedResponseTypeErrorMessage(responseTypeString));
			}
			return responseType;
		} catch (IllegalArgumentException iae) {
			throw new RequestProcessingException(UNSUPPORTED_RESPONSE_TYPE, buildUnsupportedResponseTypeErrorMessage(responseTypeString));
		}
	}

	private String buildUnsupportedResponseTypeErrorMessage(final String responseTypeString) {
		return "Response type '" + responseTypeString + "' is not supported";
	}

	/**
	 * Same pattern as the response type check: unknown and disabled grant types both yield
	 * UNSUPPORTED_GRANT_TYPE.
	 */
	protected RequestGrantType getSupportedRequestGrantTypeOrFail(MuleEvent event) throws RequestProcessingException {
		final String grantType = getMandatoryParameterOrFail(event, "grant_type");
		try {
			final RequestGrantType requestGrantType = Constants.RequestGrantType.valueOfIgnoreCase(grantType);
			if (!configuration.isRequestGrantTypeSupported(requestGrantType)) {
				throw new RequestProcessingException(UNSUPPORTED_GRANT_TYPE, buildUnsupportedRequestGrantTypeErrorMessage(grantType));
			}
			return requestGrantType;
		} catch (IllegalArgumentException iae) {
			throw new RequestProcessingException(UNSUPPORTED_GRANT_TYPE, buildUnsupportedRequestGrantTypeErrorMessage(grantType));
		}
	}

	private String buildUnsupportedRequestGrantTypeErrorMessage(final String grantType) {
		return "Grant type '" + grantType + "' is not supported";
	}

	/**
	 * Identifies the client by the username from extractClientCredentials, taken from client_id or
	 * the Basic header, without checking any secret. A NoSuchClientException from the lookup is
	 * mapped to UNAUTHORIZED_CLIENT by process.
	 */
	protected Client getKnownClientOrFail(MuleEvent event) throws OAuth2Exception {
		final Credentials credentials = extractClientCredentials(event);
		final String clientId = credentials.getUsername();
		if (isBlank(clientId)) {
			throw new RequestProcessingException(INVALID_CLIENT_ID);
		}
		return configuration.getClientStore().getClientById(clientId);
	}

	/**
	 * The decoded redirect_uri must be present and accepted by the client; the checked value is
	 * returned.
	 */
	protected String getValidRedirectionUriOrFail(Client client, MuleEvent event) throws RequestProcessingException {
		final String redirectUri = getMandatoryParameterOrFail(event, "redirect_uri");
		if (!client.isValidRedirectUri(redirectUri)) {
			throw new RequestProcessingException(INVALID_REDIRECTION_URI);
		}
		return redirectUri;
	}

	/**
	 * Sources are tried in order until one gives a non-blank value: a Map payload such as a form
	 * body, then an inbound property such as a header, then the http.query.params map. The result
	 * is trimmed, and blank becomes null.
	 */
	private String getParameterFromBodyOrQuery(MuleEvent event, String parameterName) {
		String parameterValue = null;
		final Object payload = event.getMessage().getPayload();

		if (payload instanceof Map) {
			parameterValue = getSingleParameterValue(((Map<?, ?>) payload).get(parameterName));
		}

		if (isBlank(parameterValue)) {
			parameterValue = getSingleParameterValue(event.getMessage().getInboundProperty(parameterName));
		}

		if (isBlank(parameterValue)) {
			final Object parameters = event.getMessage().getInboundProperty("http.query.params");
			if (parameters != null && parameters instanceof Map) {
				parameterValue = (String) ((Map<?, ?>) parameters).get(parameterName);
			}
		}

		return stripToNull(parameterValue);
	}

	@SuppressWarnings("unchecked")
	private String getSingleParameterValue(Object values) {
		if (values == null) {
			return null;
		}
		if (values instanceof String) {
			return (String) values;
		}
		if (values instanceof List<?>) {
			return StringUtils.join(new HashSet<Object>((List<Object>) values), ' ');
		}
		if (values.getClass().isArray()) {
			return StringUtils.join(new HashSet<Object>(Arrays.asList((Object[]) values)), ' ');
		}
		return values.toString();
	}

	/**
	 * The encoding must name a charset the JVM supports; otherwise a MuleRuntimeException escapes.
	 */
	private String urlEncode(String value, String encoding) {
		try {
			return URLEncoder.encode(value, encoding);
		} catch (UnsupportedEncodingException uee) {
			// this should never happen
			throw new MuleRuntimeException(uee);
		}
	}

	private String urlDecode(String value, String encoding) {
		try {
			return URLDecoder.decode(value, encoding);
		} catch (UnsupportedEncodingException uee) {
			// this should never happen
			throw new MuleRuntimeException(uee);
		}
	}

	/**
	 * A malformed redirect URI becomes INVALID_REDIRECTION_URI, which handleException catches so
	 * that it falls back to a 400 reply.
	 */
	private URI newURI(String uri) throws RequestProcessingException {
		try {
			return new URI(uri);
		} catch (URISyntaxException urie) {
			throw new RequestProcessingException(INVALID_REDIRECTION_URI, urie.getMessage());
		}
	}

	private String stripFragment(URI uri) {
		final String fragment = uri.getFragment();
		if (isNotBlank(fragment)) {
			return StringUtils.substringBefore(uri.toString(), "#" + fragment);
		}
		return uri.toString();
	}

	/**
	 * Username is mandatory, while a missing password becomes an empty one.
	 */
	protected Credentials extractResourceOwnerCredentials(MuleEvent event) throws RequestProcessingException {
		final String username = getMandatoryParameterOrFail(event, "username");
		final String password = stripToEmpty(getOptionalParameter(event, "password"));
		return new MuleCredentials(username, password.toCharArray());
	}

	/**
	 * Either client_id or an Authorization header must be present, and a client_secret must not
	 * come together with the header. Without the header, client_id is non-blank and a
	 * ClientSecretCredentials is returned for the client to check. With the header, the identity
	 * comes from it and any client_id parameter is ignored.
	 */
	protected Credentials extractClientCredentials(MuleEvent event) throws RequestProcessingException {
		final String clientId = getOptionalParameter(event, "client_id");
		final String clientSecret = stripToEmpty(getOptionalParameter(event, "client_secret"));
		final String basicAuthHeader = getOptionalParameter(event, "Authorization");

		if (isBlank(clientId) && isBlank(basicAuthHeader)) {
			throw new RequestProcessingException(INVALID_REQUEST, "No client identification nor authentication found");
		}

		if (isNotBlank(clientSecret) && isNotBlank(basicAuthHeader)) {
			throw new RequestProcessingException(INVALID_REQUEST, "Multiple client authentications found");
		}

		if (isBlank(basicAuthHeader)) {
			return new ClientSecretCredentials(clientId, clientSecret.toCharArray());
		}

		final Pair<String, String> usernamePassword = getBasicAuthUsernamePassword(event);
		final String username = usernamePassword.getLeft();
		final String password = usernamePassword.getRight();

		if (isBlank(username)) {
			throw new RequestProcessingException(INVALID_REQUEST, "Invalid 'Authorization' header");
		}

		// send through mule security manager even if password is empty
		return new MuleCredentials(username, password.toCharArray());
	}

	// basic auth username and password in header should be application/x-www-form-urlencoded encoded
	// (RFC 6749, section 2.3.1 -- apparently prior to base64 encoding...)
	private Pair<String, String> getBasicAuthUsernamePassword(MuleEvent event) {
		// Re-read without URL-decoding before the Base64 decode; the split is at the first colon,
		// so passwords may contain colons. A decoded value with no colon yields the whole string
		// as username and an empty password.
		final String basicAuthHeader = getParameterFromBodyOrQuery(event, "Authorization");
		final String decodedBasicAuthHeader = extractCredentialsFromAuthorizationHeader(basicAuthHeader, "Basic", event.getEncoding());
		final String username = Utils.urlDecode(StringUtils.substringBefore(decodedBasicAuthHeader, ":"));
		final String password = stripToEmpty(Utils.urlDecode(StringUtils.substringAfter(decodedBasicAuthHeader, ":")));
		return of(username, password);
	}

	protected List<String> getEffectiveScopes(MuleEvent event, Client client) throws RequestProcessingException {
		// A missing scope parameter passes null to tokenize.
		final List<String> requestedScopes = tokenize(getOptionalParameter(event, "scope"));
		List<String> clientScopes = client.getScopes();
		// Default scopes from the configuration replace the client's scopes only when the client
		// declares none and defaults exist.
		if (clientScopes.isEmpty() && !configuration.getDefaultScopes().isEmpty()) {
			clientScopes = configuration.getDefaultScopes();
		}
		return computeEffectiveScopeOrFail(requestedScopes, clientScopes, configuration.getSupportedScopes());
	}

	/**
	 * The rate limiter check runs before the security provider is called, so anything it throws
	 * stops the attempt early. Authentication exceptions are logged and treated as failure, and
	 * each attempt that reaches the provider records SUCCESS or FAILURE for the username. The
	 * pair's Authentication may be null or unauthenticated when the Boolean is false.
	 */
	protected Pair<Boolean, Authentication> validateResourceOwnerCredentials(Client client, MuleEvent event) throws OAuth2Exception {
		Authentication authentication = null;

		final Credentials credentials = extractResourceOwnerCredentials(event);
		configuration.getRateLimiter().checkOperationAuthorized(RESOURCE_OWNER_LOGIN, credentials.getUsername());

		try {
			authentication = configuration.getResourceOwnerSecurityProvider().authenticate(new DefaultMuleAuthentication(credentials));
		} catch (Exception e) {
			logger.warn("Failed to validate client credentials for client ID: " + client.getClientId() + " and username: " + credentials.getUsername(), e);
			// fall through
		}

		final boolean success = (authentication != null) && authentication.isAuthenticated();
		configuration.getRateLimiter().recordOperationOutcome(RESOURCE_OWNER_LOGIN, credentials.getUsername(),
			success ? SUCCESS : FAILURE);
		return of(success, authentication);
	}

	/**
	 * Secret credentials are checked by the client itself. Basic header credentials go to the
	 * client security provider instead, and a missing provider or any exception gives false.
	 */
	protected boolean validateClientCredentials(Client client, MuleEvent event) throws RequestProcessingException {
		final Credentials credentials = extractClientCredentials(event);

		if (credentials instanceof ClientSecretCredentials) {
			return client.isAuthenticatedBy((ClientSecretCredentials) credentials);
		}

		if (configuration.getClientSecurityProvider() == null) {
			logger.warn(
				"Client ID: " + client.getClientId() + " failed to present a secret and no security provider is configured to validate its credentials");
			return false;
		}

		// A configured client principal overrides the header username; e.g. principal "svc-a" with
		// header user "abc" authenticates "svc-a" using the header password.
		final String effectivePrincipal = isNotBlank(client.getPrincipal()) ? client.getPrincipal() : credentials.getUsername();
		final Credentials effectiveCredentials = new MuleCredentials(effectivePrincipal, credentials.getPassword());
		try {
			final Authentication authentication = configuration.getClientSecurityProvider().authenticate(new DefaultMuleAuthentication(effectiveCredentials, event));
			return authentication.isAuthenticated();
		} catch (Exception e) {
			logger.warn("Failed to validate client credentials for client ID: " + client.getClientId() + " and principal: " + effectiveCredentials.getUsername(), e);
			return false;
		}
	}

}
