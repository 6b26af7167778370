/*
 * Maps install-related events to URL arrays in the installFeedback object set by the tracker:
 * AdInstall to start, AdInstallSucc to finish, AdInstallFail to cancel and AdInvoke to open. Other
 * event types, or no stored object, yield null, so the tracker falls through to the video helper.
 */
package cn.alletia.nga.adfeedback;

import java.util.List;

import org.json.JSONObject;

import cn.alletia.nga.plugin.adevent.AdEvent;

final class InstallFeedback {
    private JSONObject feedback;

    final void setFeedback(JSONObject json) {
        this.feedback = json;
    }

    final List<String> getUrls(AdEvent adEvent) {
        List<String> urls = null;
        switch (adEvent.getType()) {
            case AdInstall:
                urls = AdFeedbackTracker.parseUrls(this.feedback, "start");
                break;
            case AdInstallSucc:
                urls = AdFeedbackTracker.parseUrls(this.feedback, "finish");
                break;
            case AdInstallFail:
                urls = AdFeedbackTracker.parseUrls(this.feedback, "cancel");
                break;
            case AdInvoke:
                urls = AdFeedbackTracker.parseUrls(this.feedback, "open");
                break;
        }
        return urls;
    }
}
