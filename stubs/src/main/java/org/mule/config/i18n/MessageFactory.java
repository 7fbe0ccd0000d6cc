package org.mule.config.i18n;

/** Stand-in for the Mule 3.6 host API: makes messages. */
public class MessageFactory {

    public static Message createStaticMessage(String text) {
        return new Message(text);
    }
}
