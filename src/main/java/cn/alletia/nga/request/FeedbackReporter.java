/*
 * Fires feedback tracking URLs as GET requests and records each outcome as a business stat.
 * reportAll and reportArray pass every URL to enqueueFeedback, which drops empty or non-http URLs
 * and schedules a FeedbackRequestTask with the timeout from FeedbackConfig. A task that hits an
 * unknown host while retry is enabled parks itself in pendingRetries, keyed by URL. The first
 * parked entry registers NetworkChangeReceiver for connectivity broadcasts. When a change leaves
 * the network available, the receiver drains the map and requeues every entry. reportEvent is the
 * shared sink that the tasks use for success and failure stats.
 */
package cn.alletia.nga.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cn.ninegame.library.util.log.Logger;
import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.base.TaskPriority;
import cn.ninegame.library.util.NetworkUtil;
import cn.alletia.nga.init.FeedbackConfig;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.stat.StatReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackReporter {
    static final Logger log = Logger.getLogger(FeedbackReporter.class.getName());

    /**
     * Holds one task's arguments, enough to rebuild an identical FeedbackRequestTask when the
     * network returns.
     */
    static final class PendingFeedback {
        public String url;
        public NGAProperties properties;
        public AdEvent adEvent;
        public int timeoutMs;

        public PendingFeedback(String url, NGAProperties properties,
                               AdEvent adEvent, int timeoutMs) {
            super();
            this.url = url;
            this.properties = properties;
            this.adEvent = adEvent;
            this.timeoutMs = timeoutMs;
        }
    }

    /**
     * Null until the first addPendingFeedback call creates and registers it; non-null means the
     * receiver is already registered.
     */
    static NetworkChangeReceiver receiver;

    /**
     * Hashtable synchronizes each call because tasks add entries from executor threads while the
     * receiver reads them. Keying by URL means the same URL failing twice is kept once, with the
     * later entry replacing the earlier.
     */
    static Map<String, PendingFeedback> pendingRetries = new Hashtable<String, PendingFeedback>();

    static void addPendingFeedback(PendingFeedback feedback) {
        if (FeedbackReporter.receiver == null) {
            FeedbackReporter.receiver = new NetworkChangeReceiver();
            SdkManager.getInstance()
                    .getAppContext()
                    .registerReceiver(
                            FeedbackReporter.receiver,
                            new IntentFilter(
                                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // A re-put for an existing URL overwrites it and does not register a second receiver.
        pendingRetries.put(feedback.url, feedback);
    }

    static void reportEvent(NGAProperties properties, AdEvent adEvent,
                            String name, String url, String errorMsg, String curNet) {
        // a1 is the URL, a2 the error text (null on success) and curNet the network name captured
        // when the task started.
        Map<String, String> map = new HashMap<String, String>();
        map.put("a1", url);
        map.put("a2", errorMsg);
        map.put("curNet", curNet);

        if (adEvent != null) {
            // urlType is the enum constant name of the event type; it is omitted for reportArray,
            // which always passes a null event.
            map.put("urlType", adEvent.getType().name());
        }

        log.info("feedback:" + name + " logs:" + map);

        StatReporter.getInstance().trackBizStat(properties, name, map);
    }
    
    public static void reportAll(NGAProperties properties, AdEvent adEvent, List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        
        for (String url : urls) {
            reportOne(properties, adEvent, url);
        }
    }
    
    public static void reportArray(NGAProperties properties, JSONArray urls) {
        if (urls == null) {
            return;
        } 
        for (int i = 0; i < urls.length(); i++) {
            String url = null;
            try {
                // If get fails, url stays null and reportOne still runs; enqueueFeedback then
                // drops it as empty.
                url = (String) urls.get(i);
            } catch (JSONException e) {
                log.trace(e);
            }
            reportOne(properties, null, url);
        }
    }

    private static void reportOne(NGAProperties properties, AdEvent adEvent, String url) {
        enqueueFeedback(properties, adEvent, url, FeedbackConfig.getTimeout());
    }
    
    private static void enqueueFeedback(NGAProperties properties,
                                        AdEvent adEvent, String url, int timeoutMs) {
        // The prefix test accepts both http and https URLs and silently drops anything else.
        if (TextUtils.isEmpty(url) || (!url.startsWith("http"))) {
            return;
        }

        TaskExecutor.execute(new FeedbackRequestTask(TaskPriority.NETWORK, url, timeoutMs,
                properties, adEvent));

    }

    // Resends queued feedback once the network is available again
    static final class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Reads the current state itself rather than the broadcast extras, so a change that
            // leaves the network unavailable does nothing and keeps the queue.
            if (NetworkUtil.getNetworkState(SdkManager.getInstance().getAppContext())
                    != NetworkUtil.NetworkState.UNAVAILABLE) {
                List<PendingFeedback> feedbacks = new ArrayList<PendingFeedback>();
                // Entries are copied out and the map is cleared before requeueing. A retried task
                // that fails again can then park itself in the emptied map for the next change
                // instead of being wiped.
                for (Iterator<PendingFeedback> it = pendingRetries.values().iterator(); it.hasNext(); feedbacks.add(it.next())) {
                    ;
                }

                pendingRetries.clear();

                for (Iterator<PendingFeedback> it = feedbacks.iterator(); it.hasNext(); ) {
                    PendingFeedback feedback = it.next();
                    // Requeued with the stored timeout, not the current FeedbackConfig value.
                    enqueueFeedback(feedback.properties, feedback.adEvent,
                            feedback.url, feedback.timeoutMs);
                }

            }

        }

    }

}
