package org.mule.modules.oauth2.provider.adapters;

import org.mule.modules.oauth2.provider.OAuth2ProviderModule;

/**
 * <p>
 * This class represents an extension to the OAuth2ProviderModule Connector, between the module and its metadata
 * adapter, built by DevKit
 * </p>
 * 
 */
public class OAuth2ProviderModuleCapabilitiesAdapter extends OAuth2ProviderModule {

}
