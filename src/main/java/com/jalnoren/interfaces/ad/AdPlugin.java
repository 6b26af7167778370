package com.jalnoren.interfaces.ad;

/**
 * A plugin that shows ads.
 */
public interface AdPlugin {

    /** Shows an ad now; true when one was ready. */
    boolean showNative();
}
