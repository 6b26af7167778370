/*
 * Each record method builds its comma-joined key and hands it to count, which adds one to the
 * stored number. The map variants count one key per entry, so an empty map records nothing.
 */
package com.jalnoren.record;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.app.App;

import java.util.Map;

/**
 * The local cache of recorded analytics events. Each record is counted in the SharedPreferences
 * file "event_recorder" under its parts joined by "," (for example "event,key,value" = 2), so the
 * cache survives a restart.
 */
public class EventRecorder {

    private static final String PREFS = "event_recorder";

    /**
     * The nested holder class is loaded only on the first getInstance call, which gives lazy,
     * thread-safe creation of the single instance.
     */
    private static class Holder {
        private static final EventRecorder INSTANCE = new EventRecorder();
    }

    public static EventRecorder getInstance() {
        return Holder.INSTANCE;
    }

    private EventRecorder() {
    }

    public void recordEvent(String eventName) {
        count(eventName);
    }

    public void recordEventWithLabel(String eventName, String label) {
        count(eventName + "," + label);
    }

    public void recordEventWithParam(String eventName, String key, String value) {
        count(eventName + "," + key + "," + value);
    }

    public void recordEventWithMap(String eventName, Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            count(eventName + "," + entry.getKey() + "," + entry.getValue());
        }
    }

    /**
     * For example, recordEventWithKeyMap("buy", "shop", {a=b}) counts the key "buy,shop,a,b".
     */
    public void recordEventWithKeyMap(String eventName, String key, Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            count(eventName + "," + key + "," + entry.getKey() + "," + entry.getValue());
        }
    }

    /**
     * Synchronized so that two threads cannot both read the same old count and write back the same
     * count + 1. For example, a key at 2 becomes 3, and a new key starts from 0 and becomes 1.
     */
    private synchronized void count(String record) {
        SharedPreferences prefs = App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(record, prefs.getInt(record, 0) + 1).apply();
    }
}
