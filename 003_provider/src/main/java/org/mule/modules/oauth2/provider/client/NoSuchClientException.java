/*
 * Thrown when a client id is null or not in the store, with that id in its message.
 */
package org.mule.modules.oauth2.provider.client;

import org.mule.modules.oauth2.provider.OAuth2Exception;

public class NoSuchClientException extends OAuth2Exception {

	private static final long serialVersionUID = 1L;

	public NoSuchClientException(String message) {
		super(message);
	}
}
