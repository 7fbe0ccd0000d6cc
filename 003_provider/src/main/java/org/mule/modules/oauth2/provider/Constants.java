package org.mule.modules.oauth2.provider;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Constants {

	/** Values of the token endpoint's grant_type parameter, and what a client may be authorized for. */
	public enum RequestGrantType {
		AUTHORIZATION_CODE, IMPLICIT, PASSWORD, CLIENT_CREDENTIALS, REFRESH_TOKEN;

		public static RequestGrantType valueOfIgnoreCase(String name) {
			return valueOf(name.toUpperCase(Locale.ENGLISH));
		}
	}

	/** Values of the authorization endpoint's response_type parameter. */
	public enum ResponseType {
		CODE, TOKEN;

		public static ResponseType valueOfIgnoreCase(String name) {
			return valueOf(name.toUpperCase(Locale.ENGLISH));
		}
	}

	/** The grant types a provider may support (RFC 6749, section 4), with the requests each admits. */
	public enum ProviderGrantType {
		AUTHORIZATION_CODE(ResponseType.CODE, RequestGrantType.AUTHORIZATION_CODE, RequestGrantType.REFRESH_TOKEN),
		IMPLICIT(ResponseType.TOKEN),
		RESOURCE_OWNER_PASSWORD_CREDENTIALS(null, RequestGrantType.PASSWORD, RequestGrantType.REFRESH_TOKEN),
		CLIENT_CREDENTIALS(null, RequestGrantType.CLIENT_CREDENTIALS);

		private final ResponseType authorizationResponseType;
		private final List<RequestGrantType> requestGrantTypes;

		ProviderGrantType(ResponseType authorizationResponseType, RequestGrantType... requestGrantTypes) {
			this.authorizationResponseType = authorizationResponseType;
			this.requestGrantTypes = Arrays.asList(requestGrantTypes);
		}

		public ResponseType getAuthorizationResponseType() {
			return authorizationResponseType;
		}

		public List<RequestGrantType> getRequestGrantTypes() {
			return requestGrantTypes;
		}

		public static ProviderGrantType valueOfIgnoreCase(String name) {
			return valueOf(name.toUpperCase(Locale.ENGLISH));
		}
	}
}
