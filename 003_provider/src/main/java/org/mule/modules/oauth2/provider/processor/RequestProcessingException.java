/*
 * Carries an RFC 6749 error type with a message, so a request processor can fail with the exact
 * error code to report. Each type pairs an error code with a flag saying whether it may be
 * reported by redirection and, for two of them, a parameter name that findByParameterName maps
 * back to the type.
 */
package org.mule.modules.oauth2.provider.processor;

import org.mule.modules.oauth2.provider.OAuth2Exception;

public class RequestProcessingException extends OAuth2Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Errors of RFC 6749 (sections 4.1.2.1 and 5.2): the error code, whether it is sent back by redirection to the
	 * client, and the missing parameter that causes it, if any.
	 */
	public enum ErrorType {
		INVALID_REQUEST("invalid_request", true, null),
		/**
		 * INVALID_REDIRECTION_URI reports the same invalid_request code as INVALID_REQUEST but is
		 * never redirected, so the two differ only in the flag and the parameter.
		 */
		INVALID_CLIENT_ID("invalid_client", false, "client_id"),
		INVALID_REDIRECTION_URI("invalid_request", false, "redirect_uri"),
		INVALID_CLIENT("invalid_client", false, null),
		INVALID_GRANT("invalid_grant", false, null),
		UNAUTHORIZED_CLIENT("unauthorized_client", false, null),
		ACCESS_DENIED("access_denied", true, null),
		UNSUPPORTED_RESPONSE_TYPE("unsupported_response_type", true, null),
		UNSUPPORTED_GRANT_TYPE("unsupported_grant_type", false, null),
		INVALID_SCOPE("invalid_scope", true, null),
		RATE_LIMIT_EXCEEDED("rate_limit_exceeded", false, null),
		SERVER_ERROR("server_error", false, null);

		private final String errorCode;
		private final boolean doRedirect;
		private final String parameterName;

		ErrorType(String errorCode, boolean doRedirect, String parameterName) {
			this.errorCode = errorCode;
			this.doRedirect = doRedirect;
			this.parameterName = parameterName;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public boolean isDoRedirect() {
			return doRedirect;
		}

		/**
		 * A linear search that returns the first match or null; only INVALID_CLIENT_ID and
		 * INVALID_REDIRECTION_URI have a parameter, so redirect_uri gives INVALID_REDIRECTION_URI.
		 * A null argument throws NullPointerException.
		 */
		public static ErrorType findByParameterName(String parameterName) {
			for (ErrorType errorType : values()) {
				if (parameterName.equals(errorType.parameterName)) {
					return errorType;
				}
			}
			return null;
		}
	}

	private final ErrorType errorType;

	public RequestProcessingException(ErrorType errorType) {
		this(errorType, (String) null);
	}

	public RequestProcessingException(ErrorType errorType, String message) {
		super(message);
		this.errorType = errorType;
	}

	public RequestProcessingException(ErrorType errorType, Throwable cause) {
		// cause must not be null, since its message is read to become this exception's message.
		super(cause.getMessage(), cause);
		this.errorType = errorType;
	}

	public ErrorType getErrorType() {
		return errorType;
	}
}
