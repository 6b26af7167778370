package com.jalnoren.util;

/**
 * Analytics parameter keys.
 */
public class EventKeys {

    /** The parameter key of an event reported with a bare label. */
    public static String getDefaultKey() {
        // One fixed key shared by every label event.
        return "label";
    }
}
