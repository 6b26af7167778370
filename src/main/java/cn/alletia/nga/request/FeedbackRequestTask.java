/*
 * Sends one feedback URL as a plain GET with HttpURLConnection on a TaskExecutor thread and
 * reports the result through FeedbackReporter.reportEvent. The response body is read and
 * discarded. Status 200, 202 or 204 counts as feedback_success; any other outcome is reported as
 * feedback_fail with the code or exception message. An UnknownHostException is either parked in
 * FeedbackReporter's retry map, when FeedbackConfig allows retries, or reported as a failure. The
 * connection is disconnected on every path.
 */
package cn.alletia.nga.request;

import cn.ninegame.library.task.core.Task;
import cn.ninegame.library.util.HeaderUtil;
import cn.ninegame.library.util.NetworkUtil;
import cn.alletia.nga.init.FeedbackConfig;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.properties.NGAProperties;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

final class FeedbackRequestTask extends Task {

    private NGAProperties properties;
    private AdEvent adEvent;
    private int timeoutMs;
    private String url;

    FeedbackRequestTask(int priority, String url, int timeoutMs,
                        NGAProperties properties, AdEvent adEvent) {
        super(priority);
        this.url = url;
        this.timeoutMs = timeoutMs;
        this.properties = properties;
        this.adEvent = adEvent;
    }

    @Override
    public final void run() {
        int responseCode = 0;
        HttpURLConnection conn = null;
        // Captured once before connecting, so every stat from this run carries the network state
        // at task start.
        String curNet = NetworkUtil
                .getNetworkState(SdkManager.getInstance().getAppContext())
                .getName();

        try {
            conn = (HttpURLConnection) new URL(url)
                    .openConnection();

            // Without this flag the request goes out with HttpURLConnection's default agent.
            if (FeedbackConfig.isNeedUa()) {
                conn.setRequestProperty(
                        "User-Agent",
                        HeaderUtil.toHeaderValue(SdkManager
                                .getInstance().getDeviceInfo()
                                .getUserAgent()));
            }

            // The same millisecond value bounds the connect and each read; a value of 0 would mean
            // no timeout for HttpURLConnection.
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("GET");
            // HttpURLConnection follows redirects only within the same protocol, so an
            // http-to-https redirect is returned as a 3xx code and reported as a failure.
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("connection", "close");
            // This call actually sends the request, so a failed DNS lookup surfaces here as
            // UnknownHostException.
            responseCode = conn.getResponseCode();

            try {
                // For status 400 and above, getInputStream throws, so those responses land in the
                // inner catch and are reported with "bodyRead Exception" plus the code.
                InputStream input = conn.getInputStream();
                byte[] buf = new byte[8192];
                int count = 0;
                // The body is drained only to log chunk sizes; for example, a 20000-byte body logs
                // chunks no larger than 8192 each.
                while ((count = input.read(buf)) > 0) {
                    FeedbackReporter.log.info("feedback body length:"
                            + count);
                }
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT
                        || responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                    FeedbackReporter.reportEvent(properties, adEvent, "feedback_success",
                            url, null, curNet);
                } else {
                    FeedbackReporter.reportEvent(properties, adEvent, "feedback_fail",
                            url, "ResponseCode=" + responseCode, curNet);
                }

                FeedbackReporter.log.debug("sendGETRequest responseCode=%d, url=%s",
                        responseCode, url);
            } catch (Exception e) {
                FeedbackReporter.reportEvent(properties, adEvent, "feedback_fail", url,
                        "ResponseCode=" + responseCode
                                + " bodyRead Exception=" + e.getMessage(), curNet);
            }
        } catch (UnknownHostException e) {

            // A parked request records no stat now; its stat comes from the retried task.
            if (FeedbackConfig.isNeedRetry()) {
                // pend for reconnect
                FeedbackReporter.PendingFeedback pendingFeedback = new FeedbackReporter.PendingFeedback(
                        url, properties, adEvent, timeoutMs);

                FeedbackReporter.addPendingFeedback(pendingFeedback);

            } else {
                FeedbackReporter.reportEvent(
                        properties,
                        adEvent,
                        "feedback_fail",
                        url,
                        "Exception=" + e.getMessage(), curNet);
            }
        } catch (Exception e) {
            // Any other failure, such as a malformed URL or a connect timeout, is reported with
            // responseCode still 0 unless the status line was read.
            FeedbackReporter.log.trace(e);
            FeedbackReporter.reportEvent(properties, adEvent, "feedback_fail", url,
                    "Exception=" + e.getMessage(), curNet);
        } finally {

            // conn is null only when URL parsing or openConnection threw.
            if (conn != null) {
                conn.disconnect();
            }

        }

    }
}
