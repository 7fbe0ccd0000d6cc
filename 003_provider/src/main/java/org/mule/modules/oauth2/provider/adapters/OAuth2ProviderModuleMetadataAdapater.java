package org.mule.modules.oauth2.provider.adapters;

import org.mule.api.MetadataAware;

/**
 * <p>
 * This class represents an extension to the OAuth2ProviderModule Connector, 
 * built by DevKit
 * </p>
 * 
 */

public class OAuth2ProviderModuleMetadataAdapater extends OAuth2ProviderModuleCapabilitiesAdapter implements MetadataAware {

    /**
     * Provides access to meta information about this Connector. Like all
     * adapters, this method is available irrespective of the Connector's
     * configuration state or current capabilities.
     */
    
    private static final String MODULE_NAME = "OAuth provider module";
    private static final String MODULE_VERSION = "1.5.0";
    private static final String DEVKIT_VERSION = "3.5.2";
    private static final String DEVKIT_BUILD = "UNNAMED.2039.0541b23";
    /**
     * Read by initialise in the lifecycle adapter; raising this value makes initialisation fail on
     * any older running Mule.
     */
    private static final String MIN_MULE_VERSION = "3.6.0";

    public String getModuleName() {
        return MODULE_NAME;
    }

    public String getModuleVersion() {
        return MODULE_VERSION;
    }

    public String getDevkitVersion() {
        return DEVKIT_VERSION;
    }

    public String getDevkitBuild() {
        return DEVKIT_BUILD;
    }
    public String getMinMuleVersion() {
        return MIN_MULE_VERSION;
    }
    
}
