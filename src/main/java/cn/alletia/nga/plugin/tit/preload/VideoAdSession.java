/*
 * Loads one video ad. start stores the session's properties in a static map. startPreload then
 * checks the ad JSON, queues it in a deque shared by all sessions, and hands the video URL to
 * VideoPreloader, whose result chain ends in a ReadyNotifier. Bus events from AdEventHandler and
 * local load failures both pass through dispatchEvent, which reports stats before calling the
 * listener. start must come first, because the later steps read properties and only start sets it.
 */
package cn.alletia.nga.plugin.tit.preload;

import android.text.TextUtils;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.core.AdCore;
import cn.alletia.nga.message.MessageBus;
import cn.alletia.nga.message.MessageHandler;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.tit.stat.AdEventReporter;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * One session per ad request. Its properties are stored in a static map keyed by sessionId so
 * getProperties can find them, until the controller's destroyAd removes them.
 */
public class VideoAdSession {

    static final Logger LOG = Logger.getLogger(VideoAdSession.class.getName());
    static Map<Integer, NGAProperties> sessions = new HashMap<Integer, NGAProperties>();
    final MessageHandler handler = new AdEventHandler(this);
    /**
     * Taken from hashCode; AdEventHandler keeps only the bus messages whose arg1 equals it.
     */
    int sessionId;
    NGAVideoProperties properties;
    /**
     * Capacity 5; the newest ad JSON goes at the head, and startPreload evicts from the tail when
     * the deque is full.
     */
    static BlockingDeque<JSONObject> toPreloadAds = new LinkedBlockingDeque(5);

    public VideoAdSession() {
        sessionId = hashCode();
        VideoPreloader.initSdk();
    }

    // The given code is ignored; failures are always reported as 13001.
    static void dispatchPreloadFail(VideoAdSession session, int code, String message) {
        session.dispatchLoadFail(13001, message);
    }

    /**
     * A null list gives null; each element is unboxed as a Float, so [1.5f, 2f] becomes {1.5,
     * 2.0}.
     */
    static float[] toFloatArray(List list) {
        float[] values;
        if (list == null) {
            values = null;
        } else {
            values = new float[list.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (Float) list.get(i);
            }
        }
        return values;
    }

    /**
     * Adds query parameters to the configured t_url base, using '&' only when a '?' sits after
     * position 0: base p?a=1 yields p?a=1&appkey=..., while base p yields p?appkey=....
     */
    static String buildPageUrl(VideoAdSession session) {
        AdCore config = SdkManager.getInstance().getAdCore();
        StringBuilder builder = new StringBuilder(config.getString("t_url"));
        builder.append(builder.indexOf("?") > 0 ? "&" : "?").append("appkey=").append(session.properties.getAppId());
        builder.append("&placementId=").append(session.properties.getPositionId());
        builder.append("&type=").append(AdInfo.AdType.VIDEO.getTypeCode());
        builder.append("&hasClose=1");
        builder.append("&pid=").append(AdInfo.fromProperties(session.properties).getPlatformId());
        return builder.toString();
    }

    public static NGAProperties getProperties(int sessionId) {
        return sessions.get(sessionId);
    }

    public static boolean hasPendingPreloads() {
        return !toPreloadAds.isEmpty();
    }

    /**
     * Every event is first sent to AdEventReporter for stats and tracking. Load failure and close
     * unregister the bus handler, so this session gets no further bus messages, and then notify
     * the listener. Types not listed, such as AdReady, are reported but call no listener method.
     */
    void dispatchEvent(AdEvent e) {
        AdEventReporter.getInstance().report(properties, e);
        switch (e.getType()) {
            case AdLoadFail: {
                MessageBus.getInstance().unregister(handler);
                properties.getListener().onErrorAd(e.getCode(), e.getMessage());
                break;
            }
            case AdVideoPlay: {
                properties.getListener().onShowAd();
                break;
            }
            case AdVideoPlayComplete: {
                properties.getListener().onCompletedAd();
                break;
            }
            case AdClose: {
                MessageBus.getInstance().unregister(handler);
                properties.getListener().onCloseAd();
                break;
            }
            case AdClick: {
                properties.getListener().onClickAd();
                break;
            }
        }

    }

    /**
     * properties must be stored before startPreload, which reads them and may dispatch a load
     * failure at once.
     */
    public final void start(NGAVideoProperties videoProperties) {
        properties = videoProperties;
        sessions.put(sessionId, properties);
        VideoAdController controller = new VideoAdController(this);
        startPreload(new ReadyNotifier(this, controller));
    }

    /**
     * The size check and the eviction on the shared deque happen as one step under the deque's
     * own lock, which every session shares. A missing data.seatbids[i].videos[0] path (i: the seat
     * the loader chose) throws and ends as load failure 10002.
     */
    private synchronized boolean startPreload(Runnable readyNotifier) {
        try {
            // Extra data that is not an AdInfo throws ClassCastException here and ends as failure
            // 10002.
            JSONObject adData = ((AdInfo) properties.getExtraData()).getAdData();

            if (adData == null) {
                throw new IllegalArgumentException("jsondata is null");
            }
            String videoUrl = ((JSONObject) ((JSONObject) adData.getJSONObject("data").getJSONArray("seatbids").get(((AdInfo) properties.getExtraData()).getIndex())).getJSONArray("videos").get(0)).optString("url");
            if (TextUtils.isEmpty(videoUrl)) {
                throw new IllegalArgumentException("videoUrl is empty");
            }
            synchronized (toPreloadAds) {
                if (toPreloadAds.size() < 5) {
                    toPreloadAds.offerFirst(adData);
                } else {
                    // This branch is reached only with five entries queued, so takeLast drops the
                    // oldest without blocking. With five queued, the sixth start removes the
                    // first-queued JSON before adding its own.
                    toPreloadAds.takeLast();
                    toPreloadAds.offerFirst(adData);
                }
            }
            long startPreloadTime = System.currentTimeMillis();
            AdEvent startEvent = new AdEvent(AdEventType.AdVideoStartPreload);
            startEvent.putExtra("videoUrl", videoUrl);
            startEvent.putExtra("enablePreload", String.valueOf(VideoPreloadConfig.isAllowedOnNetwork()));
            AdEventReporter.getInstance().reportVideo(properties, startEvent);
            VideoPreloader.preload(videoUrl, new PreloadResultReporter(this, startPreloadTime, readyNotifier));
            return true;
        } catch (Exception e) {
            // Uses a fixed message when the exception's own message is null or empty.
            dispatchLoadFail(10002, !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Receive Ad Failed");
            LOG.error(e);
            return false;
        }

    }

    /**
     * Local failures become AdLoadFail events, so they follow the same report, unregister and
     * onErrorAd path as failures from the bus.
     */
    final void dispatchLoadFail(int errorCode, String msg) {
        dispatchEvent(new AdEvent(AdEventType.AdLoadFail, errorCode, msg));
    }


}
