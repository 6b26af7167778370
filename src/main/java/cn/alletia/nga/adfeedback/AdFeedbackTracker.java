/*
 * Turns an ad's feedback JSON into the tracking URLs to hit for each ad event. setData must run
 * first: it stores the whole object and hands its downloadFeedback part, its installFeedback part
 * and the first video's videoFeedback part to three helper trackers. getUrls answers show, close,
 * landing-page and click events from top-level URL arrays. It passes every other event type
 * through the download, install and video helpers in turn. parseUrls is the shared reader that all
 * the helpers use.
 */
package cn.alletia.nga.adfeedback;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.alletia.nga.plugin.adevent.AdEvent;

public final class AdFeedbackTracker {
    private final DownloadFeedback downloadTracker = new DownloadFeedback();
    private final InstallFeedback installTracker = new InstallFeedback();
    private final VideoFeedback videoTracker = new VideoFeedback();
    private JSONObject data;

    public final void setData(JSONObject json) {
        JSONArray videos = null;
        this.data = json;
        this.downloadTracker.setFeedback(json == null ? null : json.optJSONObject("downloadFeedback"));
        this.installTracker.setFeedback(json == null ? null : json.optJSONObject("installFeedback"));
        if (json != null) {
            videos = json.optJSONArray("videos");
        }
        // Only the first entry of videos is tracked; a missing or empty array leaves the video
        // tracker with null data.
        JSONObject firstVideo = videos == null ? null : videos.optJSONObject(0);
        this.videoTracker.setData(firstVideo != null ? firstVideo.optJSONObject("videoFeedback") : null);
    }

    public final List<String> getUrls(AdEvent adEvent) {
        List<String> list = null;
        switch (adEvent.getType()) {
            case AdVideoShowLandingPage:
                list = parseUrls(this.data, "landingImpFeedbackUrls");
                break;
            case AdShow:
                list = parseUrls(this.data, "impFeedbackUrls");
                break;
            case AdClose:
                list = parseUrls(this.data, "closeFeedbackUrls");
                break;
            case AdClick:
                // Touch coordinates from the event's extras are carried in the four AdParams
                // string fields, each defaulting to an empty string when its key is absent.
                JSONObject eventData = adEvent.getData();
                cn.alletia.nga.plugin.adevent.AdParams adParams = new cn.alletia.nga.plugin.adevent.AdParams();
                if (eventData != null) {
                    eventData = eventData.optJSONObject("extras");
                    if (eventData != null) {
                        adParams.setAppId(eventData.optString("touchStartX", ""));
                        adParams.setPosId(eventData.optString("touchStartY", ""));
                        adParams.setSessionId(eventData.optString("touchEndX", ""));
                        adParams.setTag(eventData.optString("touchEndY", ""));
                    }
                }
                list = parseUrls(this.data, "clickFeedbackUrls");
                if (list != null && list.size() > 0) {
                    // fill the touch coordinates into the click macros
                    List<String> arrayList = new ArrayList();
                    for (String str : list) {
                        // Example: with touchStartX "120", "x=${CLICK_SCREEN_DOWN_X}" becomes
                        // "x=120"; an absent touchStartX key would leave "x=".
                        arrayList.add(str.replace("${CLICK_SCREEN_DOWN_X}", adParams.getAppId()).replace("${CLICK_SCREEN_DOWN_Y}", adParams.getPosId()).replace("${CLICK_SCREEN_UP_X}", adParams.getSessionId()).replace("${CLICK_SCREEN_UP_Y}", adParams.getTag()));
                    }
                    list = arrayList;
                    break;
                }
                // When no click URLs are configured, the result is null rather than an empty list.
                list = null;
                break;
            default:
                // The first helper that returns a non-empty list wins; the video helper's result
                // is returned as is, even if it is empty or null.
                list = this.downloadTracker.getUrls(adEvent);
                if (list == null || list.isEmpty()) {
                    list = this.installTracker.getUrls(adEvent);
                    if (list == null || list.isEmpty()) {
                        list = this.videoTracker.getUrls(adEvent);
                        break;
                    }
                }
                break;
        }
        return list;
    }

    public final List<Float> getOffsets(String event, String offsetType) {
        return this.videoTracker.getOffsetsByKeyAndType(event, offsetType);
    }

    /**
     * Returns null when json is null or the key holds no non-empty array; otherwise returns a new
     * list of the non-empty strings in order. A JSONException part way through stops reading and
     * returns the URLs collected so far.
     */
    static List<String> parseUrls(JSONObject json, String key) {
        List<String> list = null;
        if (json != null) {
            try {
                JSONArray urls = json.optJSONArray(key);
                if (urls != null && urls.length() > 0) {
                    list = new ArrayList();
                    int i = 0;
                    while (true) {
                        if (i >= urls.length()) {
                            break;
                        }
                        String url = urls.getString(i);
                        if (!TextUtils.isEmpty(url)) {
                            list.add(url);
                        }
                        i = i + 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
