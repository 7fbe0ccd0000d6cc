/*
 * Runs the provider module without a Mule server. readConfig loads the example XML config through
 * Spring with Mule's document reader and reports what happened to each bean. startProvider
 * configures, initialises and starts a lifecycle adapter bound to an HTTP listener config. main
 * then sends form and query requests to that listener by path and calls operations on the adapter
 * directly. Each response goes through print, whose return value (its Location or else its body)
 * feeds the next step: the authorization code, then the refresh token, then the access token.
 */
package org.mule.modules.oauth2.provider.example;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.mule.DefaultMuleContext;
import org.mule.DefaultMuleEvent;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.callback.SourceCallback;
import org.mule.api.security.Credentials;
import org.mule.api.security.SecurityProvider;
import org.mule.config.spring.MuleBeanDefinitionDocumentReader;
import org.mule.module.http.api.listener.HttpListenerConfig;
import org.mule.module.http.internal.listener.DefaultHttpListenerConfig;
import org.mule.modules.oauth2.provider.Constants.RequestGrantType;
import org.mule.modules.oauth2.provider.adapters.OAuth2ProviderModuleLifecycleAdapter;
import org.mule.modules.oauth2.provider.client.Client;
import org.mule.modules.oauth2.provider.client.ClientType;
import org.mule.transport.NullPayload;
import org.mule.util.store.MuleObjectStoreManager;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;

/**
 * Does Mule's part for the OAuth 2.0 provider module, and no more: reads an app's config through Spring, then, behind
 * the licence check, sets up the module's lifecycle adapter as that config would, starts it and hands HTTP-like
 * requests to its flows and calls to its operations, printing what comes back.
 */
public class HostExample {

	public static final String CONFIG = "org/mule/modules/oauth2/provider/example/oauth2-provider.xml";
	public static final String REDIRECT_URI = "http://localhost/callback";

	public static void main(String[] args) throws Exception {
		System.out.println("Reading " + CONFIG + ": " + readConfig(CONFIG));

		// The provider is handed this listener config in startProvider, and every request below is
		// dispatched through it.
		final HttpListenerConfig http = new DefaultHttpListenerConfig("localhost", 8081);
		final OAuth2ProviderModuleLifecycleAdapter provider = startProvider(http);
		print("static file", request(http, "/www-static/login.css", null, null));
		// A GET with these query parameters asks for the login page; the same map is reused below.
		final Map<String, String> login = params("response_type", "code", "client_id", "myclient", "redirect_uri", REDIRECT_URI, "scope", "READ", "state", "xyz");
		print("login page", request(http, "/authorize", login, null));
		// Adding username and password and sending the map as a form turns the same request into a
		// POST to the authorization endpoint.
		login.putAll(params("username", "john", "password", "doe"));
		// print returns the Location here, and the code is cut between code= and the next &, which
		// relies on another parameter such as state following it; otherwise substringBetween gives
		// null.
		final String code = StringUtils.substringBetween(print("code grant", request(http, "/authorize", null, login)), "code=", "&");
		final String tokens = print("code exchanged", request(http, "/token", null, params("grant_type", "authorization_code", "code", code,
				"redirect_uri", REDIRECT_URI, "client_id", "myclient", "client_secret", "s3cret")));
		// Basic credentials are the client id and secret joined by a colon, UTF-8 encoded and
		// base64-encoded.
		final String basic = "Basic " + Base64.getEncoder().encodeToString("myclient:s3cret".getBytes("UTF-8"));
		print("password grant, client in a Basic header", request(http, "/token", null,
				params("grant_type", "password", "username", "john", "password", "doe", "scope", "READ WRITE"), "Authorization", basic));
		print("client credentials grant", request(http, "/token", null, params("grant_type", "client_credentials"), "Authorization", basic));
		// The refresh token is cut from the JSON body of the code exchange, and the new access
		// token from the body of this refresh response.
		final String refreshed = print("refresh", request(http, "/token", null, params("grant_type", "refresh_token",
				"refresh_token", StringUtils.substringBetween(tokens, "\"refresh_token\":\"", "\"")), "Authorization", basic));
		final String accessToken = StringUtils.substringBetween(refreshed, "\"access_token\":\"", "\"");

		// The flow callback reports which principal the security context of the validated event
		// holds.
		final SourceCallback callback = event -> {
			event.getMessage().setPayload("served to " + event.getSession().getSecurityContext().getAuthentication().getPrincipal());
			return event;
		};
		// The token is passed as the first argument, with no Authorization header or query value;
		// READ is one of the configured scopes.
		print("protected resource", validate(provider, accessToken, null, null, "READ", null, callback));
		// ADMIN is not among the configured scopes READ WRITE.
		print("protected resource, wrong scope", validate(provider, accessToken, null, null, "ADMIN", null, callback));
		provider.revokeToken(accessToken);
		// The same token is checked again after revokeToken.
		print("protected resource after revokeToken", validate(provider, accessToken, null, null, "READ", null, callback));

		final SourceCallback validClient = event -> {
			// The client the operation found is read back from the mule.oauth2.client flow
			// variable.
			event.getMessage().setPayload("valid client " + ((Client) event.getFlowVariable("mule.oauth2.client")).getClientId());
			return event;
		};
		print("validateClient, good secret", validateClient(provider, "s3cret", validClient));
		print("validateClient, bad secret", validateClient(provider, "guess", validClient));
		// A client added at runtime, allowed only the client credentials grant and scope READ.
		provider.createClient("other", "pw", ClientType.CONFIDENTIAL, "Other", null, null, Collections.singletonList(REDIRECT_URI),
				Collections.singletonList(RequestGrantType.CLIENT_CREDENTIALS), Collections.singletonList("READ"));
		final Map<String, String> other = params("grant_type", "client_credentials", "client_id", "other", "client_secret", "pw");
		print("createClient, then a grant to it", request(http, "/token", null, other));
		provider.deleteClient("other");
		// The same grant is repeated with identical parameters after the client is deleted.
		print("deleteClient, then a grant to it", request(http, "/token", null, other));
	}

	//Reads the config as Mule does, then creates its beans; answers each bean's outcome
	public static String readConfig(String resource) {
		// Bean definitions are read into a plain bean factory, and each bean is then created on
		// its own so that one failure does not hide the others.
		final DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
		final XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(beanFactory);
		// Mule's document reader with namespace awareness lets the module's namespace handler
		// parse its config element; schema validation is turned off.
		reader.setDocumentReaderClass(MuleBeanDefinitionDocumentReader.class);
		reader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
		reader.setNamespaceAware(true);
		reader.loadBeanDefinitions(new ClassPathResource(resource));
		final StringBuilder outcome = new StringBuilder();
		// Each bean is reported as started, or as refused with the message of the root cause of
		// its RuntimeException.
		for (String name : beanFactory.getBeanDefinitionNames()) {
			outcome.append(name).append(" (").append(beanFactory.getBeanDefinition(name).getBeanClassName()).append(") ");
			try {
				beanFactory.getBean(name);
				outcome.append("started");
			} catch (RuntimeException e) {
				outcome.append("refused: ").append(ExceptionUtils.getRootCause(e).getMessage());
			}
		}
		return outcome.toString();
	}

	//Sets up and starts the module as the example config would, in a stand-in Mule context
	public static OAuth2ProviderModuleLifecycleAdapter startProvider(HttpListenerConfig listenerConfig) throws MuleException {
		// Every setting is applied before initialise, and initialise comes before start.
		final OAuth2ProviderModuleLifecycleAdapter provider = new OAuth2ProviderModuleLifecycleAdapter();
		provider.setMuleContext(new DefaultMuleContext());
		provider.setObjectStoreManager(new MuleObjectStoreManager());
		provider.setProviderName("example");
		provider.setListenerConfig(listenerConfig);
		provider.setAuthorizationEndpointPath("/authorize");
		provider.setAccessTokenEndpointPath("/token");
		// Scopes are one space-delimited string, READ WRITE, with READ as the default; the code
		// lifetime is 600 seconds and the token lifetime 3600.
		provider.setScopes("READ WRITE");
		provider.setDefaultScopes("READ");
		provider.setAuthorizationTtlSeconds(600);
		provider.setTokenTtlSeconds(3600);
		provider.setEnableRefreshToken(true);
		provider.setSupportedGrantTypes("AUTHORIZATION_CODE IMPLICIT RESOURCE_OWNER_PASSWORD_CREDENTIALS CLIENT_CREDENTIALS");
		// Resource owners and clients are each checked by a one-user security provider.
		provider.setResourceOwnerSecurityProvider(singleUser("john", "doe"));
		provider.setClientSecurityProvider(singleUser("myclient", "s3cret"));
		// The registered client may use four grant types and scopes READ and WRITE, and has a
		// single redirect URI.
		final Client client = new Client("myclient", "s3cret", ClientType.CONFIDENTIAL, Collections.singletonList(REDIRECT_URI),
				Arrays.asList(RequestGrantType.AUTHORIZATION_CODE, RequestGrantType.IMPLICIT, RequestGrantType.PASSWORD, RequestGrantType.CLIENT_CREDENTIALS),
				Arrays.asList("READ", "WRITE"));
		provider.setClients(Collections.singletonList(client));
		provider.initialise();
		provider.start();
		return provider;
	}

	//An HTTP-like request as Mule's listener hands it on: a form body as a map, the query and headers as inbound properties
	public static MuleEvent request(HttpListenerConfig http, String path, Map<String, String> query, Map<String, String> form, String... headers)
			throws MuleException {
		// The listener config picks the handler by path and returns its response event.
		return http.dispatch(path, event(path, query, form, headers));
	}

	public static MuleEvent event(String path, Map<String, String> query, Map<String, String> form, String... headers) {
		final Map<String, Object> inbound = new HashMap<String, Object>();
		// A form makes the request a POST with the map as payload; without one it is a GET with
		// NullPayload.
		inbound.put("http.method", form == null ? "GET" : "POST");
		inbound.put("http.request.uri", path);
		// A null query becomes an empty map, so the query property is never null.
		inbound.put("http.query.params", query == null ? new HashMap<String, String>() : query);
		// Headers are given as name, value pairs and merged into the inbound properties.
		inbound.putAll(params(headers));
		return new DefaultMuleEvent(new DefaultMuleMessage(form == null ? NullPayload.getInstance() : form, inbound));
	}

	//Protects a resource with the token in the access_token property, the Authorization header or the query
	public static MuleEvent validate(OAuth2ProviderModuleLifecycleAdapter provider, String accessToken, String authorization, String query,
									 String scopes, String roles, SourceCallback callback) throws Exception {
		final Map<String, Object> outbound = new HashMap<String, Object>();
		// When query is null the access_token query parameter is still put, with a null value.
		final MuleEvent event = event("/resource", params("access_token", query), null);
		// The outbound map is filled by the operation and copied onto the returned message by
		// respond.
		return respond(provider.validate(accessToken, authorization, outbound, scopes, roles, false, event, callback), outbound);
	}

	public static MuleEvent validateClient(OAuth2ProviderModuleLifecycleAdapter provider, String secret, SourceCallback callback) throws Exception {
		final Map<String, Object> outbound = new HashMap<String, Object>();
		// The client id and secret are sent as query parameters.
		final MuleEvent event = event("/client", params("client_id", "myclient", "client_secret", secret), null);
		return respond(provider.validateClient(outbound, event, callback), outbound);
	}

	//Mule hands an operation the message's outbound headers; here they are copied back after the call
	private static MuleEvent respond(MuleEvent event, Map<String, Object> outbound) {
		for (Map.Entry<String, Object> header : outbound.entrySet()) {
			// Headers the operation wrote to the map become outbound properties, where print reads
			// them.
			event.getMessage().setOutboundProperty(header.getKey(), header.getValue());
		}
		return event;
	}

	public static Map<String, String> params(String... pairs) {
		final Map<String, String> params = new HashMap<String, String>();
		// Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException; a
		// repeated name keeps its last value.
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}

	//Prints the status, Location and body of a response; answers its Location or else its body
	private static String print(String title, MuleEvent response) throws MuleException {
		// A null response prints no response and returns null, which substringBetween later turns
		// into null again.
		if (response == null) {
			System.out.println(title + ": no response");
			return null;
		}
		final Object status = response.getMessage().getOutboundProperty("http.status");
		final String location = response.getMessage().getOutboundProperty("Location");
		final Object contentType = response.getMessage().getOutboundProperty("Content-Type");
		// A missing status prints as 200 and a NullPayload as an empty body.
		final String body = response.getMessage().getPayload() instanceof NullPayload ? "" : response.getMessageAsString();
		System.out.println(title + ": " + (status == null ? 200 : status) + (location == null ? "" : " Location: " + location)
				+ (contentType == null ? "" : " Content-Type: " + contentType) + (body.isEmpty() ? "" : "\n    " + body.replace("\n", "\n    ")));
		// Callers pick their next value out of this: a redirect's Location, or otherwise the body.
		return location != null ? location : body;
	}

	//A security provider as an app would configure one: one user, with its password and roles
	private static SecurityProvider singleUser(String username, String password) {
		// Authenticated only when both username and password match; the USER role is set either
		// way.
		return authentication -> {
			// The credentials are cast to Credentials, so any other kind throws
			// ClassCastException.
			final Credentials credentials = (Credentials) authentication.getCredentials();
			authentication.setAuthenticated(username.equals(credentials.getUsername()) && password.equals(new String(credentials.getPassword())));
			authentication.setProperties(Collections.<String, Object>singletonMap("roles", Arrays.asList("USER")));
			return authentication;
		};
	}
}
