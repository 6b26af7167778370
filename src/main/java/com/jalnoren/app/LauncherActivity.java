/*
 * Each lifecycle method calls super first and then forwards the same event to the plugin made in
 * onCreate. The plugin therefore sees the activity's events in the order the activity gets them.
 */
package com.jalnoren.app;

import android.app.Activity;
import android.os.Bundle;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.base.PluginBase;
import com.jalnoren.plugin.chartboost.PluginChartboost;

/**
 * The app's start: sets App.activity, starts analytics and the ad plugin, and hands the plugin the
 * activity lifecycle.
 */
public class LauncherActivity extends Activity {

    private PluginBase plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before analytics and the plugin start, so anything they run during this onCreate
        // already sees this activity in App.
        App.getInstance().activity = this;
        UmengTracker.getInstance().init();
        // Created here only; every later hook calls it without a null check, so onCreate must run
        // before them.
        plugin = new PluginChartboost();
        plugin.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        plugin.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugin.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        plugin.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        plugin.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        plugin.onDestroy();
    }
}
