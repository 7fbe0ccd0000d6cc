package org.mule.api.transport;

/** Stand-in for the Mule 3.6 host API: marks a transport connector. */
public interface Connector {
}
