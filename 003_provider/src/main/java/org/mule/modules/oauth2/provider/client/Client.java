/*
 * A registered client's id, secret, type and descriptive fields, plus the redirect URIs, grant
 * types and scopes it is allowed. The setters replace null lists with empty ones, so the checks
 * below never meet a null list. isAuthenticatedBy compares the id and secret a request presents
 * with the stored ones.
 */
package org.mule.modules.oauth2.provider.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.modules.oauth2.provider.Constants.RequestGrantType;
import org.mule.modules.oauth2.provider.processor.ClientSecretCredentials;

/**
 * A client registered with the provider (RFC 6749, section 2).
 */
public class Client implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientId;
	private String secret;
	private ClientType type;
	private String clientName;
	private String description;
	private String principal;
	/**
	 * These three lists are never null: the setters and the constructor replace null with an empty
	 * list.
	 */
	private List<String> redirectUris = new ArrayList<String>();
	private List<RequestGrantType> authorizedGrantTypes = new ArrayList<RequestGrantType>();
	private List<String> scopes = new ArrayList<String>();

	public Client() {
	}

	/**
	 * Goes through the setters so null lists become empty; the lists passed in are kept, not
	 * copied.
	 */
	public Client(String clientId, String secret, ClientType type, List<String> redirectUris,
				  List<RequestGrantType> authorizedGrantTypes, List<String> scopes) {
		this.clientId = clientId;
		this.secret = secret;
		this.type = type;
		setRedirectUris(redirectUris);
		setAuthorizedGrantTypes(authorizedGrantTypes);
		setScopes(scopes);
	}

	//A redirection URI must be one of those registered for the client (RFC 6749, section 3.1.2.2)
	public boolean isValidRedirectUri(String redirectUri) {
		// Exact string match: a URI differing only in case or by a trailing slash is not valid.
		return redirectUris.contains(redirectUri);
	}

	public boolean isGrantTypeAuthorized(RequestGrantType grantType) {
		return authorizedGrantTypes.contains(grantType);
	}

	//A client without a secret is authenticated by its id alone
	public boolean isAuthenticatedBy(ClientSecretCredentials credentials) {
		// clientId is compared null-safely; a null secret counts as empty, so such a client is
		// authenticated by an empty password.
		return StringUtils.equals(clientId, credentials.getUsername())
				&& StringUtils.defaultString(secret).equals(new String(credentials.getPassword()));
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public ClientType getType() {
		return type;
	}

	public void setType(ClientType type) {
		this.type = type;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public void setRedirectUris(List<String> redirectUris) {
		// Keeps the caller's list itself, so later changes to that list show up in this client.
		this.redirectUris = redirectUris != null ? redirectUris : new ArrayList<String>();
	}

	public void setAuthorizedGrantTypes(List<RequestGrantType> authorizedGrantTypes) {
		this.authorizedGrantTypes = authorizedGrantTypes != null ? authorizedGrantTypes : new ArrayList<RequestGrantType>();
	}

	public List<String> getScopes() {
		return scopes;
	}

	public void setScopes(List<String> scopes) {
		this.scopes = scopes != null ? scopes : new ArrayList<String>();
	}
}
