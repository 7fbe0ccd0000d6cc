/*
 * An OAuth2Exception subtype carrying only a message; its type alone marks this case.
 */
package org.mule.modules.oauth2.provider.token;

import org.mule.modules.oauth2.provider.OAuth2Exception;

public class InvalidTokenException extends OAuth2Exception {

	private static final long serialVersionUID = 1L;

	public InvalidTokenException(String message) {
		super(message);
	}
}
