/*
 * Lists the event kinds; their declared order sets the stored numbers.
 */
package com.galbevel.connect.core.internal.event;

/**
 * Kind of a monitoring event. Pending events are stored as their number ({@link #getCode()}).
 */
public enum EventType {
    /**
     * Reordering or inserting constants changes getCode for every constant after the change, so
     * stored events would read back as other kinds.
     */
    UNKNOWN, SESSION, LOCATION, SIGNAL_STRENGTH, TRACKING, THIRD_PARTY, SPONSORED, SMS, PUSH, NOTIFICATIONS,
    MARKETING, EMAIL, DIAGNOSTICS, DEBUG, DATA_SHARING, CRASH_REPORTING, COOKIES, COMPRESSED, BETA, BACKGROUND,
    AUTO_SYNC, ANALYTICS, ADS;

    public int getCode() {
        return ordinal();
    }

    /**
     * Trims and parses: " 8 " gives PUSH; 0, negatives, numbers past ADS and non-numbers give
     * UNKNOWN, while null throws NullPointerException.
     */
    public static EventType fromCode(String code) {
        try {
            int value = Integer.parseInt(code.trim());
            return value > 0 && value < values().length ? values()[value] : UNKNOWN;
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
    }
}
