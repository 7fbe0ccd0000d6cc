package org.mule.modules.oauth2.provider.processor;

import org.mule.api.MuleEvent;
import org.mule.modules.oauth2.provider.OAuth2Exception;
import org.mule.modules.oauth2.provider.client.Client;
import org.mule.modules.oauth2.provider.config.Configuration;

/**
 * Sets the client in the flow variable mule.oauth2.client when the request carries valid client credentials.
 */
public class ValidateClientCredentials extends AbstractHttpRequestMessageProcessor {

	public ValidateClientCredentials(Configuration configuration) {
		super(configuration);
	}

	@Override
	protected MuleEvent processRequest(MuleEvent event) throws OAuth2Exception {
		final Client client = getKnownClientOrFail(event);
		// Invalid credentials are not an error here: the flow variable is just left unset, so
		// later steps must check whether it is there.
		if (validateClientCredentials(client, event)) {
			event.setFlowVariable("mule.oauth2.client", client);
		}
		return event;
	}
}
