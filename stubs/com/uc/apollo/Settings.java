/*
 * Plain stand-in for the Apollo video player's global settings (com.uc.apollo), not the real
 * library: options are kept, and nothing in the stand-in depends on them.
 */
package com.uc.apollo;

import java.util.HashMap;
import java.util.Map;

public final class Settings {
    private static final Map<Integer, Boolean> options = new HashMap<>();

    private Settings() {
    }

    public static synchronized void setOption(int key, boolean value) {
        options.put(key, value);
    }
}
