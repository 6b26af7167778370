package com.jalnoren.util.download;

import android.text.TextUtils;

import com.jalnoren.app.AppConfig;

/**
 * One APK download: from url, titled name, saved as path + ".apk" in the APK directory, for the
 * app packageName. Two tasks with the same values are the same task.
 */
public class DownloadTask {
    private final String url;
    private final String name;
    private final String path;
    private final String packageName;
    private final TaskStatusListener listener;

    /** The APK is saved under the package name path. */
    public DownloadTask(String url, String name, String path, TaskStatusListener listener) {
        this(url, name, path, path, listener);
    }

    public DownloadTask(String url, String name, String path, String packageName, TaskStatusListener listener) {
        this.url = url;
        this.name = name;
        this.path = path;
        this.packageName = packageName;
        this.listener = listener;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(path);
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return name;
    }

    /** The saved file's name, without ".apk". */
    public String getFileName() {
        return path;
    }

    /** Where the downloaded APK is saved. */
    public String getFilePath() {
        return AppConfig.storage.rootDir + DownloadManager.APK_DIR + path + ".apk";
    }

    public String getPackageName() {
        return packageName;
    }

    public TaskStatusListener getListener() {
        return listener;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask other = (DownloadTask) o;
        return TextUtils.equals(url, other.url) && TextUtils.equals(name, other.name)
                && TextUtils.equals(path, other.path) && TextUtils.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return (url + "|" + name + "|" + path + "|" + packageName).hashCode();
    }
}
