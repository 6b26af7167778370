/*
 * Manages one interstitial ad. The constructor builds a 300×250 dp AdWebView through a
 * WebViewHost; load builds a request URL from the t_url config and the ad's identifiers and loads
 * it; show places the web view in an InterstitialOverlay over the activity. Before showing, an
 * activity whose requested orientation is one of a free set is locked to its current orientation.
 * The earlier request is saved per activity and restored by close. Events from the web view go
 * through onAdEvent, which closes the ad on AdClose and forwards every event to the listener given
 * to setListener.
 */
package cn.alletia.nga.plugin.tit.interstitial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.TypedValue;
import android.view.Surface;
import android.view.ViewGroup;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.core.AdCore;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventListener;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.core.WebViewHost;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeProvider;
import cn.alletia.nga.properties.NGAInsertProperties;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class InterstitialAd implements AdEventListener {

    private static final Logger LOG = Logger.getLogger(InterstitialAd.class.getName());
    /**
     * Only an activity whose requested orientation is in this set is locked while the ad shows.
     */
    private static final Set<Integer> allowedOrientations = Collections.unmodifiableSet(new HashSet(Arrays.asList(new Integer[]{
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_USER,
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_FULL_USER})));
    private WebViewHost host;
    private NGAInsertProperties properties;
    /**
     * Held weakly so the ad does not keep the activity alive; show and close then see null once it
     * has been collected.
     */
    private WeakReference<Activity> activityRef;
    private final String appId;
    private final String positionId;
    private AdEventListener listener;
    private InterstitialOverlay overlay;
    /**
     * Maps each activity to its orientation request before locking. Keys are weak, so entries
     * vanish along with collected activities.
     */
    private Map<Activity, Integer> originalOrientations = new WeakHashMap(1);
    private boolean loading = false;
    private AdWebView webView;

    public InterstitialAd(Activity activity, NGAInsertProperties properties) {
        this.activityRef = new WeakReference(activity);
        this.properties = properties;
        this.appId = properties.getAppId();
        this.positionId = properties.getPositionId();
        this.host = new WebViewHost(activity);
        this.host.setAppConfig(SdkManager.getInstance().getAppConfig());
        this.host.setDeviceInfo(SdkManager.getInstance().getDeviceInfo());
        this.host.setListener(this);
        this.webView = host.createWebView();
        this.webView.setProperties(properties);
        this.webView.setAdData(AdInfo.fromProperties(properties).getAdDataString());
        // The sizes in dp are converted to pixels for the current density and the cast truncates;
        // at density 2.0 this gives 600×500 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, activity.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, activity.getResources().getDisplayMetrics());
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public static void init() {
    }

    /**
     * Does nothing while an overlay is already showing.
     */
    private void showWebView(final boolean fullScreen, Activity activity) {
        boolean isShowing = overlay != null && overlay.isShowing();
        if (!isShowing) {
            if (activity == null) {
                // A collected or missing activity is reported as AdLoadFail with code -1.
                if (listener != null) listener.onAdEvent(new AdEvent(AdEventType.AdLoadFail, -1, "activity is null"));
            } else {
                try {
                    int requestedOrientation = activity.getRequestedOrientation();
                    if (allowedOrientations.contains(requestedOrientation)) {
                        int orientation = activity.getResources().getConfiguration().orientation;
                        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                        LOG.debug("config ORIENTATION=" + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "patr") + " \t rotation:" + rotation, new Object[0]);
                        // Traced cases: landscape with rotation 270 gives reverse landscape, while
                        // landscape with rotation 0 or 90 gives plain landscape. Portrait with
                        // rotation 90 or 180 gives reverse portrait; otherwise it gives plain
                        // portrait.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (isRotationSupported() && (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270)) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            } else {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        } else {
                            if (isRotationSupported() && (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_90)) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            } else {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                        // Saved only when the orientation was locked, so close restores only what
                        // was changed here.
                        originalOrientations.put(activity, requestedOrientation);
                    }
                    overlay = new InterstitialOverlay(activity, webView, true, false, this);
                    overlay.show();
                    // Tells the page through the JS bridge that it is now on screen.
                    JSBridgeProvider.callbackByEvent(host.getWebView(), "onWebViewShown", null);
                } catch (Throwable tr) {
                    LOG.error(tr);
                    close();
                    if (listener != null) listener.onAdEvent(new AdEvent(AdEventType.AdLoadFail, -1, tr.getMessage()));
                }
            }
        }
    }

    /**
     * The saved orientation is removed as it is restored, so a repeated call only dismisses the
     * overlay again.
     */
    public final void close() {
        if (overlay != null) {
            overlay.dismiss();
        }
        Activity activity = activityRef.get();
        Integer orientation = activity == null ? null : originalOrientations.remove(activity);
        if (orientation != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * True above API 8; below that, only plain portrait or plain landscape is ever requested.
     */
    private static boolean isRotationSupported() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
    }

    @Override
    public final void onAdEvent(AdEvent event) {
        LOG.debug("Interstitial ADLifeEvent:" + event.getType(), new Object[0]);
        switch (event.getType()) {
            case AdLoadSucc:
                boolean fullScreen = event.getData().optBoolean("fullScreen", false);
                boolean closeButtonClickable = event.getData().optBoolean("closeBtnExp", false);
                break;
            case AdClose:
                close();
                break;
        }
        // Every event reaches the listener after local handling, so on AdClose the ad is already
        // closed when the listener sees it.
        if (this.listener != null) {
            this.listener.onAdEvent(event);
        }
    }

    public final void load() {
        // Ignored while a load is running or when no web view exists.
        if (loading || webView == null) return;
        loading = true;
        AdCore adCore = SdkManager.getInstance().getAdCore();
        StringBuilder url = new StringBuilder(adCore.getConfig("t_url"));
        // A base URL without '?' gets '?appkey='; one with '?' after its first character gets
        // '&appkey='. A '?' at index 0 counts as no query.
        url.append(url.indexOf("?") > 0 ? "&" : "?").append("appkey=").append(appId);
        url.append("&placementId=").append(positionId);
        url.append("&type=").append(AdInfo.AdType.INSERT.getTypeCode());
        url.append("&pid=").append(AdInfo.fromProperties(properties).getPlatformId());
        url.append("&hasClose=").append("1");
        LOG.debug("InterstitialURL=" + url, new Object[0]);
        this.host.loadUrl(url.toString());
        // Cleared as soon as loadUrl returns, so the flag blocks only calls made during this load.
        loading = false;
    }

    public final void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the activity given at construction; if it has been collected, show reports AdLoadFail.
     */
    public final void show() {
        Activity activity = activityRef.get();
        showWebView(false, activity);
    }
}
