package org.mule.config.i18n;

/** Stand-in for the Mule 3.6 host API: a message text. */
public class Message {

    private final String text;

    public Message(String text) {
        this.text = text;
    }

    public String getMessage() {
        return text;
    }
}
