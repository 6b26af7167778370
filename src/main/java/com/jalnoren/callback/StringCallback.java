/*
 * Callback that delivers one string value as its only result.
 */
package com.jalnoren.callback;

/**
 * 返回值为字符串的回调接口.
 */
public interface StringCallback {
    void onResult(String value);
}
