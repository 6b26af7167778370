/*
 * Sends analytics events and page views to the Umeng SDK (MobclickAgent), and copies most of them
 * to EventLog and, on the record paths, to EventRecorder. Every SDK call is wrapped in a Runnable
 * and handed to ResourceHolder.execute, while the log and recorder calls run on the caller's
 * thread. One shared instance comes from getInstance, and init applies the SDK settings. Timed
 * events pair beginEvent with endEvent through the shared eventStartTimes map. endEvent turns the
 * stored start second into a duration, reports it through onEventValue, then prunes the map.
 */
package com.jalnoren.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.devtools.log.EventLog;
import com.jalnoren.record.EventRecorder;
import com.jalnoren.util.DeviceUtil;
import com.jalnoren.util.EventKeys;
import com.jalnoren.util.Logger;
import com.jalnoren.util.ResourceHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Umeng统计实现类
 */
public class UmengTracker {
    /**
     * Tag passed to Logger.debug by beginEvent and endEvent.
     */
    private String platform = "Umeng";
    /**
     * Nested lookup: event name, then key, then value, mapped to a start time stored as a string
     * of epoch seconds. For example, beginEvent("play","stage","3") stores
     * {play={stage={3=start}}}. beginEvent fills it and endEvent reads and prunes it.
     */
    Map<String, Map<String, Map<String, String>>> eventStartTimes = new HashMap<>();

    /**
     * getInstance方式获取单例
     * 在使用getInstance()时，InstanceHolder才会第一次被加载并初始化instance
     * 这是JVM保证需要初始化一个类时才会这样做
     * 当这个类的静态成员或者创建了这个类的实例时都会触发类的加载和初始化，
     * 而内部类只有被执行到的时候才会加载相应内部类，这正是实现线程安全的关键。
     */
    public static synchronized UmengTracker getInstance() {
        return UmengTracker.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {

        private static final UmengTracker INSTANCE = new UmengTracker();
    }

    public void init() {
        // Turns off Umeng's automatic activity duration tracking, so page timing comes only from
        // beginPage and endPage.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(App.getInstance().isDebug);
        if (DeviceUtil.skipDeviceCheck()) {
            MobclickAgent.setCheckDevice(false);
        }
        // The game agent is initialized only when the IS_UGAME metadata flag is true.
        if (App.getInstance().metaData.getBoolean("IS_UGAME")) {
            Logger.info("This is Ugame");
            UMGameAgent.init(App.getInstance());
        }
        AnalyticsBootstrap.init();
    }

    public void onStart() {

    }

    public void reportEvent(String eventName) {
        // The SDK call is queued, but the EventLog entry is written at once, so the log can come
        // before the actual send.
        onEventAsync(App.getInstance(), eventName);
        EventLog.add(eventName);
    }

    public void reportEventCached(String eventName, boolean isRecord) {
        // Records under the untrimmed name, unlike the trimmed name sent to the SDK.
        reportEvent(eventName);
        if (isRecord) {
            EventRecorder.getInstance().recordEvent(eventName);
        }
    }

    public void reportEventKeyValue(String eventName, String value) {
        // A null or empty event name drops the call. An empty value sends a plain event; otherwise
        // the value goes as the label. The SDK gets the trimmed name, EventLog the raw one.
        if (!TextUtils.isEmpty(eventName)) {
            if (TextUtils.isEmpty(value)) {
                onEventAsync(App.getInstance(), eventName.trim());
                EventLog.add(eventName);
            } else {
                onEventWithLabel(App.getInstance(), eventName.trim(), value);
                EventLog.add(eventName, value);
            }
        }
    }

    public void reportEventKeyValueCached(String eventName, String value, boolean isRecord) {
        // Same branching as reportEventKeyValue, but the recorder also gets the trimmed name.
        if (!TextUtils.isEmpty(eventName)) {
            if (TextUtils.isEmpty(value)) {
                onEventAsync(App.getInstance(), eventName.trim());
                if (isRecord) {
                    EventRecorder.getInstance().recordEvent(eventName.trim());
                }
                EventLog.add(eventName);
            } else {
                onEventWithLabel(App.getInstance(), eventName.trim(), value);
                if (isRecord) {
                    EventRecorder.getInstance().recordEventWithLabel(eventName.trim(), value);
                }
                EventLog.add(eventName, value);
            }
        }
    }

    public void reportEventParam(String eventName, String key, String value) {
        // There is no check on eventName, so it must be non-null because trim is called on it. For
        // example, ("share","channel","") sends the label "channel", while
        // ("share","channel","wx") sends the map {channel=wx}.
        if (TextUtils.isEmpty(value)) {
            onEventWithLabel(App.getInstance(), eventName.trim(), key);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put(key, value);
            onEventWithMap(App.getInstance(), eventName.trim(), map);
        }
        EventLog.add(eventName, key, value);
    }

    public void reportEventParamCached(String eventName, String key, String value, boolean isRecord) {
        // Same split as reportEventParam; when isRecord is set, the recorder gets the matching
        // label or key/value form.
        if (TextUtils.isEmpty(value)) {
            onEventWithLabel(App.getInstance(), eventName.trim(), key);
            if (isRecord) {
                EventRecorder.getInstance().recordEventWithLabel(eventName.trim(), key);
            }
        } else {
            Map<String, String> map = new HashMap<>();
            map.put(key, value);
            onEventWithMap(App.getInstance(), eventName.trim(), map);
            if (isRecord) {
                EventRecorder.getInstance().recordEventWithParam(eventName.trim(), key, value);
            }
        }
        EventLog.add(eventName, key, value);
    }

    public void reportEventMap(String eventName, Map map) {
        // The caller's map goes to the SDK as is, and no EventLog entry is written.
        if (!TextUtils.isEmpty(eventName)) {
            onEventWithMap(App.getInstance(), eventName.trim(), map);
        }
    }

    public void reportEventWithDefaultKey(String event, String label) {
        // The event name is neither trimmed nor checked. An empty label sends the default key as
        // the label; otherwise it sends {defaultKey=label}. The log entry puts the label before
        // the default key.
        if (TextUtils.isEmpty(label)) {
            onEventWithLabel(App.getInstance(), event, EventKeys.getDefaultKey());
            EventLog.add(event, EventKeys.getDefaultKey());
        } else {
            Map<String, String> map = new HashMap<>();
            map.put(EventKeys.getDefaultKey(), label);
            onEventWithMap(App.getInstance(), event, map);
            EventLog.add(event, label, EventKeys.getDefaultKey());
        }
    }

    public void recordEventIfValid(String eventName, String key, String value) {
        // Writes only to EventRecorder and EventLog; nothing reaches the SDK. Both name and key
        // must be non-empty.
        if (!TextUtils.isEmpty(eventName)) {
            if (!TextUtils.isEmpty(key)) {
                if (TextUtils.isEmpty(value)) {
                    EventRecorder.getInstance().recordEventWithLabel(eventName, key);
                    EventLog.add(eventName, key);
                } else {
                    EventRecorder.getInstance().recordEventWithParam(eventName, key, value);
                    EventLog.add(eventName, key, value);
                }
            }
        }
    }

    public void cacheEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            EventRecorder.getInstance().recordEvent(eventName);
        }
    }

    public void reportEventKeyValueParams(String eventName, String key, String value, String times) {
        // Records locally only, and needs a non-empty name, key and value. With no times, the map
        // is {key=value}. Otherwise the value becomes the map key: ("level","stage","3","5")
        // records ("level","stage",{3=5}).
        if (!TextUtils.isEmpty(eventName)) {
            if (!TextUtils.isEmpty(key)) {
                if (!TextUtils.isEmpty(value)) {
                    Map<String, String> map = new HashMap<>();
                    if (TextUtils.isEmpty(times)) {
                        map.put(key, value);
                        EventRecorder.getInstance().recordEventWithMap(eventName, map);
                        EventLog.add(eventName, key, value);
                    } else {
                        map.put(value, times);
                        EventRecorder.getInstance().recordEventWithKeyMap(eventName, key, map);
                        EventLog.add(eventName, key, value, times);
                    }
                }
            }
        }
    }

    public void reportEventValue(String eventName, String value, int time) {
        if (!TextUtils.isEmpty(eventName)) {
            // Only the exact empty string skips the value map; a null value is put into the map as
            // null.
            if ("".equals(value)) {
                onEventAsync(App.getInstance(), eventName.trim());
            } else {
                // The value sits under the literal key "value", and time is passed as the
                // duration.
                Map<String, String> map = new HashMap<>();
                map.put("value", value);
                onEventValue(App.getInstance(), eventName.trim(), map, time);
            }
        }
    }

    public void beginPage(String pageName) {
        // Null or empty page names never reach the SDK.
        if (pageName == null || "".equals(pageName)) {
            return;
        }
        onPageStartAsync(pageName);
    }

    public void endPage(String pageName) {
        if (pageName == null || "".equals(pageName)) {
            return;
        }
        onPageEndAsync(pageName);
    }

    public void logMessage(String msg) {

    }

    public void logNotice(String msg) {

    }

    public static void kill() {
        Logger.info("Umeng kill");
    }

    /**
     * 统计事件
     */
    private void onEventAsync(final Context context, final String eventId) {
        // Context and eventId are captured as finals; ResourceHolder.execute decides when and
        // where the SDK call runs.
        ResourceHolder.execute(new Runnable() {

            @Override
            public void run() {
                MobclickAgent.onEvent(context, eventId);
            }
        });
    }

    /**
     * 统计事件
     */
    private void onEventWithLabel(final Context context, final String eventId, final String label) {
        ResourceHolder.execute(new Runnable() {

            @Override
            public void run() {
                MobclickAgent.onEvent(context, eventId, label);
            }
        });
    }

    /**
     * 统计事件
     *
     * @param map     key为自定义参数key，value为自定义参数值
     */
    private void onEventWithMap(final Context context, final String eventId, final Map<String, String> map) {
        ResourceHolder.execute(new Runnable() {
            @Override
            public void run() {
                // The Runnable holds the map reference itself, so changes the caller makes before
                // the task runs are what gets sent.
                MobclickAgent.onEvent(context, eventId, map);
            }
        });
    }

    /**
     * @param du      持续时间,单位为秒
     */
    public void onEventValue(final Context context, final String eventId, final Map<String, String> map, final int du) {
        ResourceHolder.execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEventValue(context, eventId, map, du);
            }
        });
    }

    /**
     * 页面开始
     */
    private void onPageStartAsync(final String pageName) {
        ResourceHolder.execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onPageStart(pageName);
            }
        });
    }

    /**
     * 页面结束
     */
    private void onPageEndAsync(final String pageName) {
        ResourceHolder.execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onPageEnd(pageName);
            }
        });
    }

    /**
     * 开始事件统计
     */
    public void beginEvent(String eventName, String key, String value) {
        // Whole seconds only, so any part of a second is dropped from durations.
        long time = System.currentTimeMillis() / 1000;
        // Each level is fetched or created, then put back. The first begin builds the chain, and a
        // repeated begin with the same triple overwrites the start and restarts timing.
        Map<String, Map<String, String>> innerMap = eventStartTimes.get(eventName);
        if (innerMap == null) {
            innerMap = new HashMap<>();
        }
        Map<String, String> innerMap2 = innerMap.get(key);
        if (innerMap2 == null) {
            innerMap2 = new HashMap<>();
        }
        innerMap2.put(value, Long.toString(time));
        innerMap.put(key, innerMap2);
        eventStartTimes.put(eventName, innerMap);
        String s = "EventBegin,eventName:" + eventName + ",Key:" + key + ",value:" + value;
        Logger.debug(platform, s);
        EventLog.add(s);
    }

    /**
     * 结束事件统计
     */
    public void endEvent(Context context, String eventName, String key, String value) {
        // A missing event, key or value level each logs a "not started" message and returns
        // without reporting.
        final Map<String, Map<String, String>> innerMap = eventStartTimes.get(eventName);
        if (innerMap == null) {
            String s = "事件未开始，eventName:" + eventName + ",Key:" + key + ",value:" + value;
            Logger.debug(platform, s);
            EventLog.add(s);
            return;
        }
        final Map<String, String> innerMap2 = innerMap.get(key);
        if (innerMap2 == null) {
            String s = "事件未开始，eventName:" + eventName + ",Key:" + key + ",value:" + value;
            Logger.debug(platform, s);
            EventLog.add(s);
            return;
        }
        final String startTimeStr = innerMap2.get(value);
        if (null == startTimeStr) {
            String s = "事件未开始，eventName:" + eventName + ",Key:" + key + ",value:" + value;
            Logger.debug(platform, s);
            EventLog.add(s);
            return;
        }
        // Duration is the current second minus the stored one. For example, a start of 1000 and a
        // now of 1065 give du = 65. A sub-second event can come out as 0 or 1.
        final int du = (int) ((System.currentTimeMillis() / 1000) - Long.valueOf(startTimeStr));
        Map<String, String> attributes = new HashMap<>();
        // The reported attributes hold only this key/value pair, not other values still running
        // under the same key.
        attributes.put(key, value);
        // Uses the passed context rather than the App instance that the other report paths use.
        onEventValue(context, eventName, attributes, du);
        String s = "EventEnd,eventName:" + eventName + ",Key:" + key + ",value" + value + ",time:" + du;
        Logger.debug(platform, s);
        EventLog.add(s);
        // Removing the entry makes a second endEvent for the same triple log "not started".
        // Emptied inner maps are then dropped so that no empty levels remain.
        innerMap2.remove(value);
        if (innerMap2.isEmpty()) {
            innerMap.remove(key);
        }
        if (innerMap.isEmpty()) {
            eventStartTimes.remove(eventName);
        }
    }

}
