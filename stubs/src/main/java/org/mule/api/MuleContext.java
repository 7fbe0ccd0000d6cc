package org.mule.api;

import org.mule.api.registry.MuleRegistry;

/** Stand-in for the Mule 3.6 host API: the context of a running application. */
public interface MuleContext {

    MuleRegistry getRegistry();
}
