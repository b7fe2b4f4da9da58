/*
 * Built-in event names a rule can use, each tied to its string in rule data.
 */
package com.ixnotec.chat.BR.BRPojo;

/**
 * Built-in events a rule can name under "event-type".
 */
public enum Events {

    onAnyEvent("onAnyEvent");

    private final String value;

    Events(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static Events fromValue(String v) {
        for (Events event : values()) {
            if (event.value.equals(v)) {
                return event;
            }
        }
        // Matching is exact and case-sensitive; an unknown string, or null, throws with that value
        // as the message.
        throw new IllegalArgumentException(v);
    }
}
