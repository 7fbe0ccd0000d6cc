package org.mule.api.lifecycle;

import org.mule.api.MuleException;

/** Stand-in for the Mule 3.6 host API: the start phase. */
public interface Startable {

    void start() throws MuleException;
}
