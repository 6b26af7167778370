/*
 * Resolves video playback events to tracking URLs from one videoFeedback object. setData keeps the
 * object for its plain start, finish and click arrays, and parses its events array once into
 * TrackingEvent entries. Quartile, pause, mute and progress events are matched against those
 * entries by name and offset type. getUrls picks the source by event type, then fills progress
 * macros in the chosen URLs from the event's extras. getOffsetsByKeyAndType exposes the parsed
 * offsets through AdFeedbackTracker.getOffsets.
 */
package cn.alletia.nga.adfeedback;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.alletia.nga.plugin.adevent.AdEvent;

public final class VideoFeedback {
    private List<TrackingEvent> events;
    private JSONObject data;

    /**
     * One parsed entry of the events array. offset is a fraction of the video (0.25 for "25%")
     * when offsetType is percent, or a number of seconds when offsetType is time. offset stays 0
     * and offsetType stays null if the offset was absent or unparsable.
     */
    public static final class TrackingEvent {
        String eventName;
        float offset;
        String offsetType;
        String url;
    }

    final void setData(JSONObject json) {
        this.data = json;
        // A null json, or a missing or empty events array, leaves events null, so every name-based
        // lookup then returns null.
        this.events = json == null ? null : parseEvents(json.optJSONArray("events"));
    }

    /**
     * Event types not listed keep the initial empty list. Lookups with no matching source give
     * null, which replaceProgressMacros passes through unchanged.
     */
    final List<String> getUrls(AdEvent adEvent) {
        List<String> arrayList = new ArrayList();
        switch (adEvent.getType()) {
            case AdVideoPlaySucc:
                arrayList = AdFeedbackTracker.parseUrls(this.data, "start");
                break;
            case AdVideoPlayFirstQuartile:
                arrayList = getUrlsByEvent("firstQuartile");
                break;
            case AdVideoPlayMidpoint:
                arrayList = getUrlsByEvent("midpoint");
                break;
            case AdVideoPlayThirdQuartile:
                arrayList = getUrlsByEvent("thirdQuartile");
                break;
            case AdVideoPlayComplete:
                arrayList = AdFeedbackTracker.parseUrls(this.data, "finish");
                break;
            case AdVideoPlayPercentChange:
                arrayList = getUrlsByKeyAndType("progress", "percent");
                break;
            case AdVideoPlayTimeChange:
                arrayList = getUrlsByKeyAndType("progress", "time");
                break;
            case AdVideoPause:
                arrayList = getUrlsByEvent("pause");
                break;
            case AdVideoResume:
                arrayList = getUrlsByEvent("resume");
                break;
            case AdVideoUnMute:
                arrayList = getUrlsByEvent("unmute");
                break;
            case AdVideoMute:
                arrayList = getUrlsByEvent("mute");
                break;
            case AdVideoRewind:
                arrayList = getUrlsByEvent("rewind");
                break;
            case AdVideoClick:
                arrayList = AdFeedbackTracker.parseUrls(this.data, "click");
                break;
        }
        return replaceProgressMacros(arrayList, adEvent);
    }

    /**
     * Rewrites each non-empty URL in place, so the list must be one that this class or parseUrls
     * has just built. Example: currentPosition "75500" sets ${PROGRESS_MS} to 75500 and
     * ${PROGRESS_TIME} to 00:01:15.500, formatted in GMT so the millisecond count reads as a
     * duration. A percent of "0.256" gives 25.6, which rounds to 26%.
     */
    private List<String> replaceProgressMacros(List<String> list, AdEvent adEvent) {
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String url = list.get(i);
                if (!TextUtils.isEmpty(url)) {
                    try {
                        if (adEvent.hasExtra("currentPosition")) {
                            int position = Integer.parseInt(adEvent.getExtra("currentPosition"));
                            url = url.replace("${PROGRESS_MS}", String.valueOf(position));
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                            url = url.replace("${PROGRESS_TIME}", simpleDateFormat.format(new Date((long) position)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A separate try keeps a bad position value from stopping the percent
                    // replacement, and the reverse.
                    try {
                        if (adEvent.hasExtra("percent")) {
                            url = url.replace("${PROGRESS_PCT}", Math.round(Float.parseFloat(adEvent.getExtra("percent")) * 100.0f) + "%");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    list.set(i, url);
                }
            }
        }
        return list;
    }

    /**
     * Returns null when nothing was parsed or either argument is empty. Otherwise returns a list,
     * possibly empty, of the URLs whose name and offset type both match, in array order.
     */
    private List<String> getUrlsByKeyAndType(String event, String offsetType) {
        List<String> list = null;
        if (!(this.events == null || this.events.isEmpty() || TextUtils.isEmpty(event) || TextUtils.isEmpty(offsetType))) {
            list = new ArrayList();
            for (TrackingEvent trackingEvent : this.events) {
                if (trackingEvent != null && event.equals(trackingEvent.eventName) && offsetType.equals(trackingEvent.offsetType)) {
                    list.add(trackingEvent.url);
                }
            }
        }
        return list;
    }

    /**
     * Uses the same matching as getUrlsByKeyAndType, so with the same arguments the offsets line
     * up index by index with those URLs.
     */
    final List<Float> getOffsetsByKeyAndType(String event, String offsetType) {
        List<Float> list = null;
        if (!(this.events == null || this.events.isEmpty() || TextUtils.isEmpty(event) || TextUtils.isEmpty(offsetType))) {
            list = new ArrayList();
            for (TrackingEvent trackingEvent : this.events) {
                if (trackingEvent != null && event.equals(trackingEvent.eventName) && offsetType.equals(trackingEvent.offsetType)) {
                    list.add(Float.valueOf(trackingEvent.offset));
                }
            }
        }
        return list;
    }

    /**
     * Matches by name only, so events of the same name with any offset type all contribute their
     * URLs.
     */
    private List<String> getUrlsByEvent(String event) {
        List<String> list = null;
        if (!(this.events == null || this.events.isEmpty() || TextUtils.isEmpty(event))) {
            list = new ArrayList();
            for (TrackingEvent trackingEvent : this.events) {
                if (trackingEvent != null && event.equals(trackingEvent.eventName)) {
                    list.add(trackingEvent.url);
                }
            }
        }
        return list;
    }

    /**
     * Null or empty input gives null. Non-object entries are skipped, but every object becomes an
     * entry even without a usable offset. A missing url becomes an empty string, which
     * replaceProgressMacros later skips.
     */
    private static List<TrackingEvent> parseEvents(JSONArray eventArray) {
        List<TrackingEvent> list = null;
        if (!(eventArray == null || eventArray.length() == 0)) {
            list = new ArrayList();
            int length = eventArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject eventJson = eventArray.optJSONObject(i);
                if (eventJson != null) {
                    TrackingEvent trackingEvent = new TrackingEvent();
                    trackingEvent.eventName = eventJson.optString("event");
                    String offsetText = eventJson.optString("offset");
                    if (!TextUtils.isEmpty(offsetText)) {
                        try {
                            if (offsetText.contains("%")) {
                                trackingEvent.offset = Float.parseFloat(offsetText.replace("%", "")) / 100.0f;
                                trackingEvent.offsetType = "percent";
                            } else if (offsetText.contains(":")) {
                                // a clock-style offset is turned into seconds
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                // Both strings share one date prefix, so the date cancels out:
                                // "00:01:30.500" leaves 90500 ms, stored as 90.5.
                                trackingEvent.offset = ((float) (simpleDateFormat.parse(String.format("2017-11-11 %s", new Object[]{offsetText})).getTime() - simpleDateFormat.parse(String.format("2017-11-11 %s", new Object[]{"00:00:00.000"})).getTime())) / 1000.0f;
                                trackingEvent.offsetType = "time";
                            }
                        } catch (ParseException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    trackingEvent.url = eventJson.optString("url");
                    list.add(trackingEvent);
                }
            }
        }
        return list;
    }
}
