/*
 * Static helpers shared by the provider: splitting space-delimited lists into mutable lists,
 * parsing provider grant type names, reading credentials out of an Authorization header, checking
 * requested scopes, URL-decoding, and making random codes and tokens.
 */
package org.mule.modules.oauth2.provider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.api.MuleRuntimeException;
import org.mule.modules.oauth2.provider.Constants.ProviderGrantType;
import org.mule.modules.oauth2.provider.processor.RequestProcessingException;
import org.mule.modules.oauth2.provider.processor.RequestProcessingException.ErrorType;

public class Utils {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static List<ProviderGrantType> parseProviderGrantTypes(String providerGrantTypes) {
		final List<ProviderGrantType> result = new ArrayList<ProviderGrantType>();
		// Names match case-insensitively, so implicit gives IMPLICIT; an unknown name throws
		// IllegalArgumentException from Enum.valueOf.
		for (String providerGrantType : tokenize(providerGrantTypes)) {
			result.add(ProviderGrantType.valueOfIgnoreCase(providerGrantType));
		}
		return result;
	}

	//Splits a space-delimited list, such as a scope (RFC 6749, section 3.3)
	public static List<String> tokenize(String value) {
		// Null, empty and whitespace-only input all give a new empty list.
		if (StringUtils.isBlank(value)) {
			return new ArrayList<String>();
		}
		// split breaks on runs of whitespace, so READ  WRITE gives [READ, WRITE] with no empty
		// tokens; copying into an ArrayList lets callers add and remove.
		return new ArrayList<String>(Arrays.asList(StringUtils.split(value)));
	}

	//Returns the credentials of an Authorization header of the given scheme, base64-decoded for Basic; null for another scheme
	public static String extractCredentialsFromAuthorizationHeader(String authorization, String scheme, String encoding) {
		// A null header, another scheme, or the scheme with no following space gives null, since
		// startsWithIgnoreCase is null-safe.
		if (!StringUtils.startsWithIgnoreCase(authorization, scheme + " ")) {
			return null;
		}
		// Cutting at the scheme length and trimming drops the separating space, leaving only the
		// credentials part.
		final String credentials = authorization.substring(scheme.length()).trim();
		if (!"Basic".equalsIgnoreCase(scheme)) {
			return credentials;
		}
		try {
			// A Basic header built by base64-encoding id:secret decodes back to that id:secret
			// string; malformed base64 throws IllegalArgumentException from the decoder, which is
			// not caught here.
			return new String(Base64.getDecoder().decode(credentials), encoding);
		} catch (UnsupportedEncodingException uee) {
			throw new MuleRuntimeException(uee);
		}
	}

	//Requested scopes must all be granted to the client and supported by the provider; none requested gives the client's
	public static List<String> computeEffectiveScopeOrFail(List<String> requestedScopes, List<String> clientScopes, List<String> supportedScopes)
			throws RequestProcessingException {
		// The client's own list instance is returned, not a copy.
		if (requestedScopes.isEmpty()) {
			return clientScopes;
		}
		for (String scope : requestedScopes) {
			// Example: client READ WRITE, supported READ WRITE, requested READ ADMIN throws on
			// ADMIN; the first failing scope is named.
			if (!clientScopes.contains(scope) || !supportedScopes.contains(scope)) {
				throw new RequestProcessingException(ErrorType.INVALID_SCOPE, "Scope '" + scope + "' is not allowed");
			}
		}
		return requestedScopes;
	}

	public static String urlDecode(String value) {
		try {
			// Null passes through as null; a plus sign decodes to a space, so a%20b+c gives a b c.
			return value == null ? null : URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			throw new MuleRuntimeException(uee);
		}
	}

	//An unguessable value for codes and tokens
	public static String generateRandomToken() {
		final byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		// Thirty-two random bytes encode to 43 URL-safe base64 characters once padding is dropped.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}
}
