/*
 * Runs one ad load from server request to final listener callback. load registers this loader on
 * the message bus under a what code tied to the ad type, schedules a timeout message and posts the
 * request. ResponseCallback then fills pendingProcessors and starts the first processor.
 * Processors post result messages tagged with this loader's processorId, and handleMessage turns
 * each one into a listener call run as a UI task. An error falls back to the next queued
 * processor, then to a new server request while retries remain, and otherwise to ErrorTask. Close,
 * a final error and a timeout unregister the loader; ready marks it loaded.
 */
package cn.alletia.nga.ad.loader;

import android.os.Bundle;
import android.os.Message;

import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.core.TaskType;
import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.api.ApiUrls;
import cn.alletia.nga.handler.ResponseHeader;
import cn.alletia.nga.message.MessageBus;
import cn.alletia.nga.message.MessageHandler;
import cn.alletia.nga.request.ApiRequests;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAWelcomeListener;
import cn.alletia.nga.properties.NGAdListener;
import cn.alletia.nga.stat.StatReporter;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader implements MessageHandler {

    /**
     * Bundle keys that this class and AdProcessor.postResult share, so both kinds of message
     * decode the same way.
     */
    static final String KEY_PROCESSOR_ID = "PROCESSOR_ID_KEY";
    static final String KEY_ACTION_CODE = "ACTION_CODE";
    static final String KEY_ERROR_CODE = "ERROR_CODE";

    /**
     * Added to the ad type's code to give each ad type its own Message.what; a type code of 3
     * would give 12348.
     */
    static final int MESSAGE_WHAT_BASE = 12345;

    // action codes carried in the message data
    static final int ACTION_OVER_TIME = -2;
    static final int ACTION_ERROR = -1;
    static final int ACTION_READY = 1;
    static final int ACTION_REQUEST = 2;
    static final int ACTION_SHOW = 3;
    static final int ACTION_CLICK = 4;
    static final int ACTION_CLOSE = 5;
    static final int ACTION_COMPLETED = 6;
    /**
     * Carries a Long in msg.obj, which WelcomeTickTask passes to onTimeTickAd.
     */
    static final int ACTION_WELCOME_TICK = 7;

    static Logger log = Logger.getLogger(AdLoader.class.getName());
    /**
     * Set in load from the ad type; handleMessage drops any message with another what.
     */
    private int messageWhat;
    /**
     * Taken from hashCode() and stamped into every message this loader or its processors build, so
     * another loader of the same ad type ignores them.
     */
    private final int processorId = hashCode();
    NGAProperties properties;
    AdInfo.AdType adType;
    NGAdListener listener;
    JSONObject responseJson;
    private JSONObject requestJson;
    /**
     * Copied from the response's flags.needRetry. Only when it is true does an empty queue lead to
     * a new server request instead of an error.
     */
    boolean needRetry = false;
    /**
     * Fallback order for one response: at most one DSP processor, then at most one GDT processor.
     */
    Queue<AdProcessor> pendingProcessors = new ArrayDeque<>(2);
    AdProcessor currentProcessor = null;
    /**
     * Set on ACTION_READY; once true, the timeout message has no effect.
     */
    private volatile boolean loaded = false;
    /**
     * Set on timeout; ResponseCallback checks it so that a late response does not start a
     * processor.
     */
    volatile boolean timedOut = false;
    /**
     * Counts server requests, including the first. With the default maximum of 2, exactly one
     * retry request is possible.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Must run before any message arrives, since it sets the messageWhat that handleMessage
     * filters on; properties must already carry the listener.
     */
    public final void load(NGAProperties properties, JSONObject requestJson) {

        this.properties = properties;
        this.requestJson = requestJson;
        this.listener = properties.getListener();
        this.adType = AdInfo.resolveAdType(properties);
        this.messageWhat = adType.getTypeCode() + MESSAGE_WHAT_BASE;

        // Clears queued messages with the same what, such as an earlier load's pending timeout for
        // this ad type, before registering again.
        MessageBus.getInstance().removeMessages(messageWhat);
        MessageBus.getInstance().register(this, new ResponseHeader(messageWhat));
        // Timeout after DspConfig.getMaxLoadTime() milliseconds (5000 by default) unless ready
        // arrives first.
        MessageBus.getInstance().sendDelayed(buildMessage(ACTION_OVER_TIME, null), DspConfig.getMaxLoadTime());

        requestAd();

    }

    private void requestAd() {

        // Incremented before posting, so the count already includes a request that is still in
        // flight.
        retryCount.getAndIncrement();
        ApiRequests.postAsync(ApiUrls.LOAD_AD, requestJson, new ResponseCallback(this));
    }

    /**
     * Returns null for any ad type outside the four cases. Each processor gets this loader's
     * messageWhat and processorId so that its postResult messages pass the filter in
     * handleMessage.
     */
    final AdProcessor createProcessor(AdInfo.AdType adType, String platformName, AdInfo info) {

        AdProcessor processor = null;

        switch (adType) {

            case BANNER:
                processor = new BannerProcessor(platformName, messageWhat, processorId, info);
                break;

            case INSERT:
                processor = new InsertProcessor(platformName, messageWhat, processorId, info);
                break;

            case WELCOME:
                processor = new WelcomeLoader(platformName, messageWhat, processorId, info);
                break;

            case VIDEO:
                processor = new VideoProcessor(platformName, messageWhat, processorId, info);
                break;

            default:
                break;
        }

        return processor;

    }

    /**
     * Unlike postResult, this puts no error code in the bundle, so handleMessage reads 0 for
     * KEY_ERROR_CODE.
     */
    Message buildMessage(int actionCode, Object obj) {
        Message message = new Message();
        message.what = messageWhat;
        message.obj = obj;
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PROCESSOR_ID, processorId);
        bundle.putInt(KEY_ACTION_CODE, actionCode);
        message.setData(bundle);
        return message;
    }

    @Override
    public final void handleMessage(Message msg) {

        // Accepts only messages for this ad type that carry this loader's processorId.
        if (msg.what != messageWhat
                || msg.getData() == null
                || msg.getData().getInt(KEY_PROCESSOR_ID) != processorId) {
            return;
        }

        int actionCode = msg.getData().getInt(KEY_ACTION_CODE);
        int errorCode = msg.getData().getInt(KEY_ERROR_CODE);
        Object obj = msg.obj;

        switch (actionCode) {

            case ACTION_REQUEST:
                TaskExecutor.execute(new RequestTask(this, TaskType.UI));
                break;

            case ACTION_READY:
                TaskExecutor.execute(new ReadyTask(this, TaskType.UI, obj));
                // A ready ad ends the fallback chain: the queue is emptied, retry is disabled, and
                // loaded suppresses the timeout.
                this.loaded = true;
                this.pendingProcessors.clear();
                this.needRetry = false;
                break;

            case ACTION_SHOW:
                TaskExecutor.execute(new ShowTask(this, TaskType.UI));
                break;

            case ACTION_CLICK:
                TaskExecutor.execute(new ClickTask(this, TaskType.UI));
                break;

            case ACTION_CLOSE:
                // Unregisters before notifying, so no later message for this load is handled.
                MessageBus.getInstance().unregister(this);
                this.currentProcessor = null;
                TaskExecutor.execute(new CloseTask(this, TaskType.UI));
                break;

            case ACTION_ERROR:

                // Tries the next queued processor first, for example the GDT one after the DSP one
                // failed.
                AdProcessor processor = pendingProcessors.poll();
                if (processor != null) {
                    StatReporter.getInstance().trackBizStatNow(properties, "load_ad_retry", null);
                    processor.start(properties);
                    this.currentProcessor = processor;
                } else {

                    // With the default maximum of 2, a retry happens only after the first request
                    // (count 1 < 2); after the second request (2 < 2 fails), the error is
                    // reported.
                    if (needRetry && retryCount.get() < DspConfig.getMaxRetryCount()) {

                        StatReporter.getInstance().trackBizStatNow(properties, "load_ad_retry", null);
                        try {
                            // Adds the failed platform's id to the request JSON before it is
                            // re-posted; the id is read from properties, whose extra data the
                            // processor's start set.
                            requestJson.put("failPlatformId", AdInfo.fromProperties(properties).getPlatformId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        requestAd();

                    } else {

                        // No fallback remains: the loader stops listening and reports the error
                        // with the posted code (0 from the loader's own messages).
                        MessageBus.getInstance().unregister(this);
                        this.currentProcessor = null;
                        TaskExecutor.execute(new ErrorTask(this, TaskType.UI, obj, errorCode));
                    }
                }

                // Logs a throwable payload whichever branch ran above.
                if (obj instanceof Throwable) {
                    log.error((Throwable) obj);
                }
                break;

            case ACTION_OVER_TIME:

                // Ignored once ready has arrived. Otherwise the loader stops listening and reports
                // the timeout along with the number of requests made so far.
                if (!loaded) {
                    MessageBus.getInstance().unregister(this);
                    this.currentProcessor = null;
                    timedOut = true;
                    Map<String, String> params = new HashMap<>();
                    params.put("max_t", String.valueOf(DspConfig.getMaxLoadTime()));
                    params.put("try_count", String.valueOf(retryCount));
                    StatReporter.getInstance().trackBizStat(properties, "load_ad_overtime", params);
                    TaskExecutor.execute(new OverTimeTask(this, TaskType.UI));
                }
                break;

            case ACTION_COMPLETED:
                // Completion and tick events are forwarded only when the listener has the matching
                // subtype, which makes the casts in those tasks hold.
                if (listener instanceof NGAVideoListener) {
                    TaskExecutor.execute(new CompletedTask(this, TaskType.UI));
                }
                break;

            case ACTION_WELCOME_TICK:
                if (listener instanceof NGAWelcomeListener) {
                    TaskExecutor.execute(new WelcomeTickTask(this, TaskType.UI, obj));
                }
                break;
            default:
                break;
        }
    }

}
