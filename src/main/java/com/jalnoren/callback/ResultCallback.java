/*
 * Callback that receives a task event as two int codes plus data and reason strings.
 */
package com.jalnoren.callback;

/**
 * 任务事件回调.
 */
public interface ResultCallback {
    void onTaskEvent(int func, int code, String data, String reason);
}
