package org.mule;

import org.mule.api.MuleContext;
import org.mule.api.registry.MuleRegistry;

/** Stand-in for the Mule 3.6 host: the context of an application, holding its registry. */
public class DefaultMuleContext implements MuleContext {

    private final MuleRegistry registry = new MuleRegistry();

    @Override
    public MuleRegistry getRegistry() {
        return registry;
    }
}
