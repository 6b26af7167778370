// Working replacement of Umeng analytics' MobclickAgent (outside code, written for this project in
// stubs/; not Umeng's code): it sends nothing, and keeps each event, page and value where a run can
// read it.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Each record goes to android.util.Log (tag "MobclickAgent") and to {@link #RECORDED}, as one line:
 * "event id", "event id label", "event id {key=value}", "value id {key=value} n", "pageStart name",
 * "pageEnd name".
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** Every record so far, oldest first. */
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    protected static void record(String line) {
        RECORDED.add(line);
        Log.i(TAG, line);
    }

    /** Activities are never tracked here; the setting is only logged. */
    public static void openActivityDurationTrack(boolean track) {
        Log.i(TAG, "openActivityDurationTrack " + track);
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    /** No device is checked here; the setting is only logged. */
    public static void setCheckDevice(boolean check) {
        Log.i(TAG, "setCheckDevice " + check);
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("event " + eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record("value " + eventId + " " + map + " " + value);
    }

    public static void onPageStart(String pageName) {
        record("pageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        record("pageEnd " + pageName);
    }
}
