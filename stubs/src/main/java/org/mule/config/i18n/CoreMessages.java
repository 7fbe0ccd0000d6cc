package org.mule.config.i18n;

/** Stand-in for the Mule 3.6 host API: the host's own messages. */
public class CoreMessages extends MessageFactory {

    public static Message minMuleVersionNotMet(String minVersion) {
        return createStaticMessage("This module requires Mule " + minVersion + " or later");
    }
}
