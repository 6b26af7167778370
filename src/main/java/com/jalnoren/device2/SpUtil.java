/*
 * Every call opens the private file by name. putString uses apply, so the disk write happens
 * later, but a getString in this process sees the new value at once.
 */
package com.jalnoren.device2;

import android.content.Context;

/**
 * Strings kept in the SharedPreferences file "device_info".
 */
public class SpUtil {

    private static final String PREFS = "device_info";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
