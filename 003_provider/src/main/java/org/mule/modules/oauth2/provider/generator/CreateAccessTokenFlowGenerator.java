/*
 * Supplies the token endpoint's configured path and a processor bound to the configuration to
 * FlowGenerator, whose generate method builds, registers and starts the listening flow.
 */
package org.mule.modules.oauth2.provider.generator;

import org.mule.api.processor.MessageProcessor;
import org.mule.modules.oauth2.provider.config.Configuration;
import org.mule.modules.oauth2.provider.processor.CreateAccessTokenMessageProcessor;

/**
 * Generates the flow of the token endpoint.
 */
public class CreateAccessTokenFlowGenerator extends FlowGenerator {

	@Override
	protected String getPath(Configuration configuration) {
		return configuration.getAccessTokenEndpointPath();
	}

	@Override
	protected MessageProcessor createMessageProcessor(Configuration configuration) {
		// Each call makes a new processor, so every generated flow gets its own instance bound to
		// this configuration.
		return new CreateAccessTokenMessageProcessor(configuration);
	}
}
