package org.mule.api.lifecycle;

/** Stand-in for the Mule 3.6 host API: the initialise phase. */
public interface Initialisable {

    void initialise() throws InitialisationException;
}
