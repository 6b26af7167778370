package com.jalnoren.devtools.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * Developer-visible log of analytics events: each entry goes to the log under the tag "EventLog",
 * its parts joined by ",".
 */
public class EventLog {

    private static final String TAG = "EventLog";

    public static void add(String... parts) {
        // Parts are joined as given, and a null part appears as "null".
        Log.i(TAG, TextUtils.join(",", parts));
    }
}
