/*
 * Maps the three download event types to the start, finish and stop URL arrays of the
 * downloadFeedback object that the tracker stores with setFeedback. Any other event type, or no
 * stored object, yields null, so the tracker moves on to the next helper.
 */
package cn.alletia.nga.adfeedback;

import java.util.List;

import org.json.JSONObject;

import cn.alletia.nga.plugin.adevent.AdEvent;

final class DownloadFeedback {
    private JSONObject feedback;

    final void setFeedback(JSONObject json) {
        this.feedback = json;
    }

    final List<String> getUrls(AdEvent adEvent) {
        List<String> urls = null;
        switch (adEvent.getType()) {
            case AdDownload:
                urls = AdFeedbackTracker.parseUrls(this.feedback, "start");
                break;
            case AdDownloadComplete:
                urls = AdFeedbackTracker.parseUrls(this.feedback, "finish");
                break;
            case AdDownloadFail:
                urls = AdFeedbackTracker.parseUrls(this.feedback, "stop");
                break;
        }
        return urls;
    }
}
