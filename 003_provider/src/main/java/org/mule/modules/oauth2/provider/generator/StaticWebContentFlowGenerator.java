/*
 * Supplies a fixed wildcard path and a static resource processor to FlowGenerator; unlike the
 * endpoint generators, neither method reads the configuration.
 */
package org.mule.modules.oauth2.provider.generator;

import org.mule.api.processor.MessageProcessor;
import org.mule.modules.oauth2.provider.config.Configuration;
import org.mule.modules.oauth2.provider.processor.SimpleStaticWebResourceServingMessageProcessor;

/**
 * Generates the flow serving the module's static web content.
 */
public class StaticWebContentFlowGenerator extends FlowGenerator {

	@Override
	protected String getPath(Configuration configuration) {
		return "/www-static/*";
	}

	@Override
	protected MessageProcessor createMessageProcessor(Configuration configuration) {
		return new SimpleStaticWebResourceServingMessageProcessor();
	}
}
