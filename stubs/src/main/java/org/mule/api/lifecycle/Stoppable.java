package org.mule.api.lifecycle;

import org.mule.api.MuleException;

/** Stand-in for the Mule 3.6 host API: the stop phase. */
public interface Stoppable {

    void stop() throws MuleException;
}
