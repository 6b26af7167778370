package com.jalnoren.util;

import android.text.TextUtils;

import com.jalnoren.R;
import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.app.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The ads' config, read once from res/raw/ad_config.json: per package name its ad "type", the
 * analytics "tag" of a tagged ad, its "ids", its app "category", and for type 31 the
 * "installEvent" reported when it is installed.
 */
public class AdConfigHelper {

    /**
     * Loaded on first use and kept; only config() touches it, under the class lock.
     */
    private static JSONObject config;

    private static synchronized JSONObject config() {
        // Read once. A failed read caches an empty object, so later calls do not retry.
        if (config == null) {
            try (InputStream in = App.getInstance().getResources().openRawResource(R.raw.ad_config)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The whole file is collected first, so it is decoded as UTF-8 in one go and not
                // buffer by buffer.
                config = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                Logger.error("ad config unreadable: " + e);
                config = new JSONObject();
            }
        }
        return config;
    }

    /** The package's entry, empty when it has none. */
    private static JSONObject entry(String packageName) {
        JSONObject entry = config().optJSONObject(packageName);
        // An unknown package gets an empty object, so the opt getters below return their defaults.
        return entry == null ? new JSONObject() : entry;
    }

    /** Throws when the package has no ad type. */
    public static int getAdType(String packageName) throws JSONException {
        // getInt throws when "type" is missing or not a number.
        return entry(packageName).getInt("type");
    }

    public static boolean isTaggedAd(String packageName) {
        // optString gives "" for a missing tag, so only a non-empty tag makes the ad tagged.
        return !TextUtils.isEmpty(getRealTag(packageName));
    }

    public static String getRealTag(String packageName) {
        return entry(packageName).optString("tag");
    }

    public static String[] getIds(String packageName) {
        JSONArray array = entry(packageName).optJSONArray("ids");
        // With no "ids" array the result is an empty array, never null.
        String[] ids = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < ids.length; i++) {
            // optString turns items that are not strings into text.
            ids[i] = array.optString(i);
        }
        return ids;
    }

    public static String getAppCategory(String packageName) {
        return entry(packageName).optString("category");
    }

    /** Reports the analytics event eventId with the package name as its label. */
    public static void reportEvent(String eventId, String packageName) {
        UmengTracker.getInstance().reportEventKeyValue(eventId, packageName);
    }

    /** Reports the package's own install event, when its entry names one. */
    public static void reportInstallComplete(String packageName) {
        String eventId = entry(packageName).optString("installEvent");
        if (!TextUtils.isEmpty(eventId)) {
            reportEvent(eventId, packageName);
        }
    }
}
