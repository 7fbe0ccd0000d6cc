package org.mule.api.lifecycle;

/** Stand-in for the Mule 3.6 host API: the dispose phase. */
public interface Disposable {

    void dispose();
}
