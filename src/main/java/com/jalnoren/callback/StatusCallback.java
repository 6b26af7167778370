/*
 * Callback that reports a status value with an int code and an extra string.
 */
package com.jalnoren.callback;

/**
 * 状态回调接口.
 */
public interface StatusCallback {

    void onStatus(int status, int code, String extra);

}
