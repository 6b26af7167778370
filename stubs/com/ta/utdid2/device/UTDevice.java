// Replacement of the UTDID device-id library (com.ta.utdid2), written for this project (outside code):
// a stable per-install id kept in SharedPreferences.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/** The id of this install: made once at random, then read back. */
public final class UTDevice {

    private static final String PREFS = "utdid2";
    private static final String KEY = "utdid";

    private UTDevice() {
    }

    /** A 24-character id, the same on every call until the app's data is cleared. */
    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
