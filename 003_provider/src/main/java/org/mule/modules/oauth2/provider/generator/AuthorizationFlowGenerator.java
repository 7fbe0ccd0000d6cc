/*
 * Supplies the authorization endpoint's configured path and a processor bound to the configuration
 * to FlowGenerator, whose generate method builds, registers and starts the listening flow.
 */
package org.mule.modules.oauth2.provider.generator;

import org.mule.api.processor.MessageProcessor;
import org.mule.modules.oauth2.provider.config.Configuration;
import org.mule.modules.oauth2.provider.processor.AuthorizationMessageProcessor;

/**
 * Generates the flow of the authorization endpoint.
 */
public class AuthorizationFlowGenerator extends FlowGenerator {

	@Override
	protected String getPath(Configuration configuration) {
		// generate strips one leading slash from this path and then prefixes one, so a path given
		// with or without it ends up the same.
		return configuration.getAuthorizationEndpointPath();
	}

	@Override
	protected MessageProcessor createMessageProcessor(Configuration configuration) {
		return new AuthorizationMessageProcessor(configuration);
	}
}
