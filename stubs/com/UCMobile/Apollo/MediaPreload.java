/*
 * Plain stand-in for the Apollo video player's preload options (com.UCMobile.Apollo), not the real
 * library: the option store that the stand-in PreLoader writes and reads.
 */
package com.UCMobile.Apollo;

import java.util.concurrent.ConcurrentHashMap;

public final class MediaPreload {
    private static final ConcurrentHashMap<String, String> options = new ConcurrentHashMap<>();

    private MediaPreload() {
    }

    public static void SetOption(String key, String value) {
        options.put(key, value);
    }

    /** The option's value, or null when it was never set. */
    public static Object GetOption(String key) {
        return options.get(key);
    }
}
