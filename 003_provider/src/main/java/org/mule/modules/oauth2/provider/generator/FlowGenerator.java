package org.mule.modules.oauth2.provider.generator;

import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.mule.api.MuleContext;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.construct.Flow;
import org.mule.module.http.api.listener.HttpListenerConfig;
import org.mule.module.http.internal.listener.DefaultHttpListenerConfig;
import org.mule.module.http.internal.listener.DefaultHttpListener;
import org.mule.modules.oauth2.provider.config.Configuration;

/**
 * Generates a flow that listens on a path of the provider's listener config (or of one on its host and port) and
 * runs one message processor; the flow is registered and started in the Mule context.
 */
public abstract class FlowGenerator {

	public void generate(MuleContext muleContext, Configuration configuration) throws MuleException {
		// Gives the path one leading slash: "token" and "/token" both become "/token". Only one
		// slash is stripped, so "//token" stays "//token".
		final String path = "/" + StringUtils.removeStart(getPath(configuration), "/");
		final DefaultHttpListener listener = new DefaultHttpListener();
		listener.setConfig(getListenerConfig(muleContext, configuration));
		listener.setPath(path);

		// The flow name is the provider name plus the path, e.g. "provider" and "/token" give
		// "provider/token".
		final Flow flow = new Flow(configuration.getProviderName() + path, muleContext);
		flow.setMessageSource(listener);
		flow.setMessageProcessors(Collections.singletonList(createMessageProcessor(configuration)));
		muleContext.getRegistry().registerFlowConstruct(flow);
		flow.start();
	}

	//The configured listener config, else the one registered for the configured host and port, created on first use
	private HttpListenerConfig getListenerConfig(MuleContext muleContext, Configuration configuration) {
		if (configuration.getListenerConfig() != null) {
			return configuration.getListenerConfig();
		}
		// A key such as "localhost:8081" lets every flow on the same host and port share one
		// listener config.
		final String key = configuration.getHost() + ":" + configuration.getPort();
		HttpListenerConfig listenerConfig = muleContext.getRegistry().lookupObject(key);
		if (listenerConfig == null) {
			listenerConfig = new DefaultHttpListenerConfig(configuration.getHost(), configuration.getPort());
			muleContext.getRegistry().registerObject(key, listenerConfig);
		}
		return listenerConfig;
	}

	protected abstract String getPath(Configuration configuration);

	protected abstract MessageProcessor createMessageProcessor(Configuration configuration);
}
