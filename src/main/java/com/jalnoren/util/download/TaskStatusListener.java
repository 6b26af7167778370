package com.jalnoren.util.download;

/**
 * What happens to a download, as DownloadManager reports it.
 */
public interface TaskStatusListener {

    /** The APK is downloaded. */
    void onComplete(DownloadTask task);

    /** A paused download starts again. */
    void onResume(DownloadTask task);

    /** The task has no usable download yet and is (re)enqueued, the first time included. */
    void onFailed(DownloadTask task);
}
