/*
 * Callback with a single no-argument completion notification and no result.
 */
package com.jalnoren.callback;

/**
 * 仅回调一个{@link #onComplete()}方法的接口.
 */
public interface ActionCallback {
    void onComplete();
}
