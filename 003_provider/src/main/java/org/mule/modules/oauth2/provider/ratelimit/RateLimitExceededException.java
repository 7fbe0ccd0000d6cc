/*
 * Thrown by SimpleInMemoryRateLimiter when a principal is still blocked after too many failures of
 * an operation.
 */
package org.mule.modules.oauth2.provider.ratelimit;

import org.mule.modules.oauth2.provider.OAuth2Exception;

public class RateLimitExceededException extends OAuth2Exception {

	private static final long serialVersionUID = 1L;

	public RateLimitExceededException(String message) {
		super(message);
	}
}
