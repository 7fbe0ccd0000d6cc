package org.mule.api;

/** Stand-in for the Mule 3.6 host API: marks a module that describes itself. */
public interface MetadataAware {
}
