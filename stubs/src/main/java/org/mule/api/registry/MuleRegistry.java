package org.mule.api.registry;

import java.util.HashMap;
import java.util.Map;

import org.mule.construct.Flow;

/** Stand-in for the Mule 3.6 host API: the registry of an application, held in memory. */
public class MuleRegistry {

    private final Map<String, Flow> flows = new HashMap<>();
    private final Map<String, Object> objects = new HashMap<>();

    public synchronized void registerFlowConstruct(Flow flow) {
        flows.put(flow.getName(), flow);
    }

    public synchronized Flow lookupFlowConstruct(String name) {
        return flows.get(name);
    }

    /**
     * Unlike Mule's registry, this stores the value as is, with no lifecycle calls and no
     * RegistrationException.
     */
    public synchronized void registerObject(String key, Object value) {
        objects.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T lookupObject(String key) {
        return (T) objects.get(key);
    }
}
