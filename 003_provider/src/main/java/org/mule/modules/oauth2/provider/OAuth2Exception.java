/*
 * Checked exception with a message and an optional cause; NoSuchClientException extends it.
 */
package org.mule.modules.oauth2.provider;

public class OAuth2Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public OAuth2Exception(String message) {
		super(message);
	}

	public OAuth2Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
