package com.jalnoren.base;

/**
 * Base of the host's plugins. The host activity forwards its lifecycle to these hooks; a plugin
 * overrides the ones it needs.
 */
public class PluginBase {

    /**
     * Called from the host activity's onCreate, after App.activity is set.
     */
    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
