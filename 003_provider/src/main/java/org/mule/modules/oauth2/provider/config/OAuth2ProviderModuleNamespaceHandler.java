package org.mule.modules.oauth2.provider.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * <p>
 * Registers the parsers of the module's XML elements in its namespace (see META-INF/spring.handlers)
 * </p>
 * 
 */
public class OAuth2ProviderModuleNamespaceHandler extends NamespaceHandlerSupport {

    public void init() {
        registerBeanDefinitionParser("config", new OAuth2ProviderModuleConfigDefinitionParser());
    }
}
