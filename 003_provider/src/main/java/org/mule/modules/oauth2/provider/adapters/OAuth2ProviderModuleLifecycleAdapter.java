package org.mule.modules.oauth2.provider.adapters;

import org.mule.api.MuleException;
import org.mule.api.lifecycle.Disposable;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.lifecycle.Startable;
import org.mule.api.lifecycle.Stoppable;
import org.mule.common.MuleVersion;
import org.mule.config.MuleManifest;
import org.mule.config.i18n.CoreMessages;

/**
 * <p>
 * This class provides the lifecycle methods for the OAuth2ProviderModule Module.
 * The lifecycle may include one or all of the following methods : {@link #initialise()} - 
 * {@link #start()} - {@link #stop()} - {@link #dispose()}
 * </p>
 * 
 */
public class OAuth2ProviderModuleLifecycleAdapter extends OAuth2ProviderModuleMetadataAdapater implements Disposable, Initialisable, Startable, Stoppable {
    
    /**
     * Flows are generated on start rather than on initialise, so they are only built after the
     * Mule version check in initialise has passed.
     */
    public void start()throws MuleException {
    	super.generateFlows();
    }
    
    public void stop()throws MuleException {
        
    }

    public void initialise() throws InitialisationException {
    	MuleVersion minMuleVersion = new MuleVersion(getMinMuleVersion());
        MuleVersion muleVersion = new MuleVersion(MuleManifest.getProductVersion());
        
        // Initialisation fails when the running Mule is older than getMinMuleVersion(), so start
        // and flow generation are never reached.
        if (!muleVersion.atLeastBase(minMuleVersion)) {
        	throw new InitialisationException(CoreMessages.minMuleVersionNotMet(this.getMinMuleVersion()), this);
        }
    }
    /**
     * Disposable
     */
    public void dispose() {
          
    }
    
}
