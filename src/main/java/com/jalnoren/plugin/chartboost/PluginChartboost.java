/*
 * Connects the Chartboost interstitial SDK to the app's plugin lifecycle and ad interface.
 * onCreate starts the SDK with an app id and signature read from the app config and passed through
 * StringUtil.decode. It then caches an interstitial at the "Default" location and registers a
 * delegate whose callbacks only log. Each lifecycle override calls the PluginBase method first and
 * then the matching Chartboost method with App.getInstance().activity. showNative reports a
 * request event and, when an interstitial is cached, reports a shown event and shows the ad on the
 * main thread.
 */
package com.jalnoren.plugin.chartboost;

import android.util.Log;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.app.App;
import com.jalnoren.base.PluginBase;
import com.jalnoren.interfaces.ad.AdPlugin;
import com.jalnoren.util.Logger;
import com.jalnoren.util.ResourceHolder;
import com.jalnoren.util.StringUtil;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.Locale;

public class PluginChartboost extends PluginBase implements AdPlugin {

    //回调函数
    private ChartboostDelegate delegate = new ChartboostDelegate() {

        // Each callback in this delegate only writes the event name and location to the log; none
        // re-caches or changes plugin state.
        @Override
        public void didCacheInterstitial(String location) {
            logEvent("didCacheInterstitial:" + location);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            logEvent("didFailToLoadInterstitial:" + location + "==" + error.toString());
        }

        @Override
        public void willDisplayInterstitial(String location) {
            logEvent("willDisplayInterstitial:" + location);
        }

        @Override
        public void didDismissInterstitial(String location) {
            logEvent("didDismissInterstitial:" + location);
        }

        @Override
        public void didCloseInterstitial(String location) {
            logEvent("didCloseInterstitial:" + location);
        }

        @Override
        public void didClickInterstitial(String location) {
            logEvent("didClickInterstitial:" + location);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            logEvent("didDisplayInterstitial:" + location);
        }

    };


    @Override
    public void onCreate() {
        initChartboost();
    }

    private void initChartboost() {
        String app_id = StringUtil.decode(App.getInstance().config.getString("A14"));
        String app_signature = StringUtil.decode(App.getInstance().config.getString("A15"));
        Chartboost.startWithAppId(App.getInstance().activity, app_id, app_signature);

        // The "Default" location cached here is the same one that showNative checks and shows.
        Chartboost.onCreate(App.getInstance().activity);
        //cache a interstitial
        Chartboost.cacheInterstitial("Default");
        //注册回调
        Chartboost.setDelegate(delegate);

    }

    private void logEvent(String log) {
        // All events, successes included, are written at error level under the tag "Chartboost".
        Log.e("Chartboost", log);
    }


    /**
     * Chartboost
     **/
    @Override
    public void onStart() {
        // super runs before the SDK call, here and in each lifecycle method below.
        super.onStart();
        Chartboost.onStart(App.getInstance().activity);
    }


    @Override
    public void onResume() {
        super.onResume();
        Chartboost.onResume(App.getInstance().activity);
    }


    @Override
    public void onPause() {
        super.onPause();
        Chartboost.onPause(App.getInstance().activity);
    }


    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(App.getInstance().activity);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(App.getInstance().activity);
    }


    @Override
    public boolean showNative() {
        Logger.log("PluginChartboost showNative");
        // The request is reported on every call, whether or not an ad is ready.
        reportInterstitialRequest();
        boolean adReady = false;
        // The result only says an ad was cached; display happens later on the main thread, so true
        // does not mean the ad was shown yet.
        if (Chartboost.hasInterstitial("Default")) {
            adReady = true;
            //在主线程展示插屏
            ResourceHolder.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    reportInterstitialShown();
                    Chartboost.showInterstitial("Default");
                }
            });

        }
        return adReady;
    }


    /**
     * chartboost统计
     * chartboost展示插屏
     */
    private void reportInterstitialShown() {
        String umeng_event = "493105C437C103979946F17CB6F01AF5";
        String event_count_key = "chartboost";
        // getCountry gives the default locale's region code, for example "US" for en_US, or an
        // empty string when the locale has no region.
        String country = Locale.getDefault().getCountry();
        UmengTracker.getInstance().reportEventParam(umeng_event, event_count_key, country);
    }

    /**
     * chartboost统计
     * chartboost插屏请求
     */
    private void reportInterstitialRequest() {
        // Same event shape as reportInterstitialShown, with key "chartboost" and the country, but
        // a different event id.
        String umeng_event = "3BD5F1B48EC5244459BA190C413D4EAD";
        String event_count_key = "chartboost";
        String country = Locale.getDefault().getCountry();
        UmengTracker.getInstance().reportEventParam(umeng_event, event_count_key, country);
    }
}
