// Plain stand-in for the Chartboost ad service (outside code, written for this project in stubs/; not
// the real SDK): it keeps the session and the cached locations, fetches and shows no ad, and reports
// to the delegate as the service would.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The service's static API. cacheInterstitial answers on the main thread: didCacheInterstitial once
 * a session was started with an app id and signature, didFailToLoadInterstitial before. A cached
 * location is shown once: willDisplayInterstitial, then didDisplayInterstitial.
 */
public final class Chartboost {

    private static final String TAG = "Chartboost";

    private static volatile boolean started;
    private static volatile Activity activity;
    private static volatile ChartboostDelegate delegate;
    private static final Set<String> cached = Collections.synchronizedSet(new HashSet<String>());

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.activity = activity;
        started = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
        Log.i(TAG, "startWithAppId " + appId + " started=" + started);
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate d = delegate;
                if (started) {
                    cached.add(location);
                    if (d != null) {
                        d.didCacheInterstitial(location);
                    }
                } else if (d != null) {
                    d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NOT_STARTED);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    /**
     * No ad view opens here and no close or dismiss callback follows, unlike the Chartboost SDK,
     * which shows the interstitial full screen and reports when the user closes it.
     */
    public static void showInterstitial(String location) {
        ChartboostDelegate d = delegate;
        if (!cached.remove(location)) {
            if (d != null) {
                d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_CACHED);
            }
            return;
        }
        Log.i(TAG, "showInterstitial " + location + " on " + activity);
        if (d != null) {
            d.willDisplayInterstitial(location);
            d.didDisplayInterstitial(location);
        }
    }

    public static void onCreate(Activity activity) {
        lifecycle("onCreate", activity);
    }

    public static void onStart(Activity activity) {
        lifecycle("onStart", activity);
    }

    public static void onResume(Activity activity) {
        lifecycle("onResume", activity);
    }

    public static void onPause(Activity activity) {
        lifecycle("onPause", activity);
    }

    public static void onStop(Activity activity) {
        lifecycle("onStop", activity);
    }

    /** The session ends with its activity: the cache is dropped. */
    public static void onDestroy(Activity activity) {
        lifecycle("onDestroy", activity);
        Chartboost.activity = null;
        started = false;
        cached.clear();
    }

    private static void lifecycle(String step, Activity activity) {
        Chartboost.activity = activity;
        Log.i(TAG, step + " " + activity);
    }
}
