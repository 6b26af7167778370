package com.jalnoren.util;

import android.util.Log;

/**
 * The host app's log, written to android.util.Log under the tag "jalnoren" (or the tag given).
 */
public class Logger {

    private static final String TAG = "jalnoren";

    /**
     * log and info write the same thing at the same level, as do d and debug, and e and error.
     */
    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // Uses the caller's tag in place of "jalnoren".
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
