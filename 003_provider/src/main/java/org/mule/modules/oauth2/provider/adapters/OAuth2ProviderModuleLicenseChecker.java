package org.mule.modules.oauth2.provider.adapters;

import org.mule.api.lifecycle.InitialisationException;
import org.mule.config.i18n.MessageFactory;
import com.tordarel.license.api.LicenseUtils;

/**
 * <p>
 * This class checks that the OAuth2ProviderModule Module is licensed before its lifecycle goes on.
 * It is the class of the bean that the module's configuration element creates.
 * </p>
 * 
 */
public class OAuth2ProviderModuleLicenseChecker extends OAuth2ProviderModuleLifecycleAdapter {

    private static final String FEATURE = "oauth2-provider";

    public void initialise() throws InitialisationException {
        if (!LicenseUtils.isLicensed(getModuleName(), 1, 5, FEATURE)) {
            throw new InitialisationException(MessageFactory.createStaticMessage(
                    "The " + getModuleName() + " 1.5 is not licensed for the feature " + FEATURE), this);
        }
        super.initialise();
    }
}
