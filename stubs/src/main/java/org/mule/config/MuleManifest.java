package org.mule.config;

/** Stand-in for the Mule 3.6 host API: reports the version of the host, which this stand-in plays. */
public class MuleManifest {

    public static String getProductVersion() {
        // Fixed in this stub; Mule reads the version from its manifest.
        return "3.6.0";
    }
}
