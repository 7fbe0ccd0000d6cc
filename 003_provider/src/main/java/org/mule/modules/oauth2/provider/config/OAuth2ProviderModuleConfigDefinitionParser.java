/*
 * Turns the module's Mule XML configuration element into a singleton Spring bean definition for
 * OAuth2ProviderModuleLicenseChecker. parse first obtains the builder through
 * getBeanDefinitionBuilder, which turns a class-loading failure into a parsing error that names
 * the running Mule version. It then copies plain attributes with parseProperty and turns each
 * "-ref" attribute into either a literal value or a bean reference. Nested client elements are
 * built into separate Client bean definitions, and these are added to the outer definition as a
 * list.
 */
package org.mule.modules.oauth2.provider.config;

import org.mule.config.MuleManifest;
import org.mule.modules.oauth2.provider.adapters.OAuth2ProviderModuleLicenseChecker;
import org.mule.modules.oauth2.provider.client.Client;
import org.mule.security.oauth.config.AbstractDevkitBasedDefinitionParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.parsing.BeanDefinitionParsingException;
import org.springframework.beans.factory.parsing.Location;
import org.springframework.beans.factory.parsing.Problem;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * <p>
 * This class overrides the default namespaceHandler for the module. 
 * It's in charge of parsing the configuration element in Mule XML
 * </p>
 * 
 */
public class OAuth2ProviderModuleConfigDefinitionParser extends AbstractDevkitBasedDefinitionParser {

    /**
     * Shared by all parser instances; used only to report the unsupported Mule version case in
     * getBeanDefinitionBuilder.
     */
    private static Logger logger = LoggerFactory.getLogger(OAuth2ProviderModuleConfigDefinitionParser.class);
    
    /**
     * This function does a bean definition parsing taking into account that the module could not be available in the mule instance.
     * In order to do that we load dynamically the license checker which is a class with methods that uses objects
     * that won't be available if the module it's not contained in  the mule instance.
     * 
     * By doing this we can handle the {@link NoClassDefFoundError} thrown while loading it and report
     * that the configuration is not supported in the running mule version.
     * 
     */
    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
    	this.parseConfigName(element);
    	// Must run before the lines that pass OAuth2ProviderModuleLicenseChecker.class: if that
    	// class cannot be loaded, the failure is caught and reported here as a parsing problem
    	// rather than escaping later.
    	BeanDefinitionBuilder builder = getBeanDefinitionBuilder(parserContext);
        // Singleton scope gives one module instance per config element, shared by every flow that
        // refers to it.
        builder.setScope(BeanDefinition.SCOPE_SINGLETON);
        // The init and destroy methods are looked up on the license checker class, the same class
        // the builder was created for.
        setInitMethodIfNeeded(builder, OAuth2ProviderModuleLicenseChecker.class);
        setDestroyMethodIfNeeded(builder, OAuth2ProviderModuleLicenseChecker.class);
        // parse private attributes
        this.parseProperty(builder, element, "providerName", "providerName");
        this.parseProperty(builder, element, "host", "host");
        this.parseProperty(builder, element, "port", "port");
        // The six "-ref" blocks below share one rule: a value beginning with "#" is stored as a
        // plain string, while any other value is wrapped in a RuntimeBeanReference, which Spring
        // resolves to the bean of that name. For example, clientStore-ref="myStore" injects the
        // bean named myStore, but a value such as "#[...]" is passed through as text. When the
        // attribute is absent, the property is not set at all.
        if (hasAttribute(element, "clientStore-ref")) {
            if (element.getAttribute("clientStore-ref").startsWith("#")) {
                builder.addPropertyValue("clientStore", element.getAttribute("clientStore-ref"));
            } else {
                builder.addPropertyValue("clientStore", new RuntimeBeanReference(element.getAttribute("clientStore-ref")));
            }
        }
        if (hasAttribute(element, "authorizationCodeStore-ref")) {
            if (element.getAttribute("authorizationCodeStore-ref").startsWith("#")) {
                builder.addPropertyValue("authorizationCodeStore", element.getAttribute("authorizationCodeStore-ref"));
            } else {
                builder.addPropertyValue("authorizationCodeStore", new RuntimeBeanReference(element.getAttribute("authorizationCodeStore-ref")));
            }
        }
        if (hasAttribute(element, "tokenStore-ref")) {
            if (element.getAttribute("tokenStore-ref").startsWith("#")) {
                builder.addPropertyValue("tokenStore", element.getAttribute("tokenStore-ref"));
            } else {
                builder.addPropertyValue("tokenStore", new RuntimeBeanReference(element.getAttribute("tokenStore-ref")));
            }
        }
        this.parseProperty(builder, element, "loginPage", "loginPage");
        this.parseProperty(builder, element, "scopes", "scopes");
        this.parseProperty(builder, element, "defaultScopes", "defaultScopes");
        this.parseProperty(builder, element, "authorizationEndpointPath", "authorizationEndpointPath");
        this.parseProperty(builder, element, "accessTokenEndpointPath", "accessTokenEndpointPath");
        // The TTL attributes are copied as properties of the outer bean; the Configuration
        // constructor has no parameter that takes them.
        this.parseProperty(builder, element, "authorizationTtlSeconds", "authorizationTtlSeconds");
        this.parseProperty(builder, element, "tokenTtlSeconds", "tokenTtlSeconds");
        if (hasAttribute(element, "connector-ref")) {
            if (element.getAttribute("connector-ref").startsWith("#")) {
                builder.addPropertyValue("connector", element.getAttribute("connector-ref"));
            } else {
                builder.addPropertyValue("connector", new RuntimeBeanReference(element.getAttribute("connector-ref")));
            }
        }
        if (hasAttribute(element, "listenerConfig-ref")) {
            if (element.getAttribute("listenerConfig-ref").startsWith("#")) {
                builder.addPropertyValue("listenerConfig", element.getAttribute("listenerConfig-ref"));
            } else {
                builder.addPropertyValue("listenerConfig", new RuntimeBeanReference(element.getAttribute("listenerConfig-ref")));
            }
        }
        if (hasAttribute(element, "resourceOwnerSecurityProvider-ref")) {
            if (element.getAttribute("resourceOwnerSecurityProvider-ref").startsWith("#")) {
                builder.addPropertyValue("resourceOwnerSecurityProvider", element.getAttribute("resourceOwnerSecurityProvider-ref"));
            } else {
                builder.addPropertyValue("resourceOwnerSecurityProvider", new RuntimeBeanReference(element.getAttribute("resourceOwnerSecurityProvider-ref")));
            }
        }
        if (hasAttribute(element, "clientSecurityProvider-ref")) {
            if (element.getAttribute("clientSecurityProvider-ref").startsWith("#")) {
                builder.addPropertyValue("clientSecurityProvider", element.getAttribute("clientSecurityProvider-ref"));
            } else {
                builder.addPropertyValue("clientSecurityProvider", new RuntimeBeanReference(element.getAttribute("clientSecurityProvider-ref")));
            }
        }
        this.parseProperty(builder, element, "enableRefreshToken", "enableRefreshToken");
        this.parseProperty(builder, element, "supportedGrantTypes", "supportedGrantTypes");
        if (hasAttribute(element, "rateLimiter-ref")) {
            if (element.getAttribute("rateLimiter-ref").startsWith("#")) {
                builder.addPropertyValue("rateLimiter", element.getAttribute("rateLimiter-ref"));
            } else {
                builder.addPropertyValue("rateLimiter", new RuntimeBeanReference(element.getAttribute("rateLimiter-ref")));
            }
        }
        // Each client child element is parsed by the delegate below into its own Client bean
        // definition, and the list of these becomes the "clients" property of the outer bean.
        this.parseListAndSetProperty(element, builder, "clients", "clients", "client", new ParseDelegate<BeanDefinition>(){ 
            @Override 
            public BeanDefinition parse(Element element) {
            	// A fresh builder per client element keeps each client's properties separate from
            	// the outer bean and from every other client.
            	BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(Client.class);
                OAuth2ProviderModuleConfigDefinitionParser.this.parseProperty(builder, element, "clientId", "clientId");
                OAuth2ProviderModuleConfigDefinitionParser.this.parseProperty(builder, element, "principal", "principal");
                OAuth2ProviderModuleConfigDefinitionParser.this.parseProperty(builder, element, "clientName", "clientName");
                OAuth2ProviderModuleConfigDefinitionParser.this.parseProperty(builder, element, "description", "description");
                OAuth2ProviderModuleConfigDefinitionParser.this.parseProperty(builder, element, "secret", "secret");
                // Redirect URIs, authorized grant types and scopes all use the same pattern: each
                // item element contributes its text content as one string in a list property of
                // the Client.
                OAuth2ProviderModuleConfigDefinitionParser.this.parseListAndSetProperty(element, builder, "redirectUris", "redirect-uris", "redirect-uri", new ParseDelegate<String>(){ 
                    @Override 
                    public String parse(Element element) {
                        // getTextContent returns the element's text as written, with no trimming
                        // or validation at this stage.
                        return element.getTextContent();
                    } 
                }
                );
                OAuth2ProviderModuleConfigDefinitionParser.this.parseListAndSetProperty(element, builder, "authorizedGrantTypes", "authorized-grant-types", "authorized-grant-type", new ParseDelegate<String>(){ 
                    @Override 
                    public String parse(Element element) {
                        return element.getTextContent();
                    } 
                }
                );
                OAuth2ProviderModuleConfigDefinitionParser.this.parseListAndSetProperty(element, builder, "scopes", "scopes", "scope", new ParseDelegate<String>(){ 
                    @Override 
                    public String parse(Element element) {
                        return element.getTextContent();
                    } 
                }
                );
                OAuth2ProviderModuleConfigDefinitionParser.this.parseProperty(builder, element, "type", "type" );
                return builder.getBeanDefinition();
            } 
        }
        );
        // The definition is built only after every property, including the clients list, has been
        // added to the builder.
        final BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        return definition;
    }
    
    /**
     * Referring to OAuth2ProviderModuleLicenseChecker here forces the class to load, so a missing
     * dependency surfaces as a NoClassDefFoundError that can be caught at this one point.
     */
    private BeanDefinitionBuilder getBeanDefinitionBuilder(ParserContext parserContext) {
    	try {
    		return BeanDefinitionBuilder.rootBeanDefinition(OAuth2ProviderModuleLicenseChecker.class.getName());
    	} catch( NoClassDefFoundError noClassDefFoundError) {
    		// Starts empty so that the error message can still be built if the manifest lookup
    		// fails; in that case the message simply ends with "mule ".
    		String muleVersion = "";
			try {
				muleVersion = MuleManifest.getProductVersion();
			} catch (Exception exception) {
				logger.error("Problem while reading mule version");
			}
    		logger.error("Cannot launch the mule app, the configuration [config] within the connector [oauth2-provider] is not supported in mule " + muleVersion);
    		// The Location points at the resource being parsed, so the failure is reported against
    		// the user's configuration file, and the original NoClassDefFoundError is kept as the
    		// cause.
    		throw new BeanDefinitionParsingException(new Problem("Cannot launch the mule app, the configuration [config] within the connector [oauth2-provider] is not supported in mule " + muleVersion, new Location(parserContext.getReaderContext().getResource()), null, noClassDefFoundError));
    	}
    }
}
