package com.jalnoren.util.download;

import android.text.TextUtils;

import com.jalnoren.app.AppConfig;

/**
 * One APK download: from url, shown under title, saved as fileName + ".apk" in the APK
 * directory, for the app packageName. Two tasks with the same values are the same task.
 */
public class DownloadTask {
    private final String url;
    private final String title;
    private final String fileName;
    private final String packageName;
    private final TaskStatusListener listener;

    /** The fileName doubles as the package name. */
    public DownloadTask(String url, String title, String fileName, TaskStatusListener listener) {
        // The package name equals fileName, so the file must be named after the package.
        this(url, title, fileName, fileName, listener);
    }

    public DownloadTask(String url, String title, String fileName, String packageName, TaskStatusListener listener) {
        this.url = url;
        this.title = title;
        this.fileName = fileName;
        this.packageName = packageName;
        this.listener = listener;
    }

    public boolean isValid() {
        // title and packageName may be empty; only url and fileName are needed to download and
        // save.
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName);
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    /** The saved file's name, without ".apk". */
    public String getFileName() {
        return fileName;
    }

    /** Where the downloaded APK is saved. */
    public String getFilePath() {
        // For example, rootDir "/x/files/" and fileName "a" give "/x/files/" + APK_DIR + "a.apk".
        return AppConfig.storage.rootDir + DownloadManager.APK_DIR + fileName + ".apk";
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
        // listener is left out, so tasks that differ only in their listener are equal.
        return TextUtils.equals(url, other.url) && TextUtils.equals(title, other.title)
                && TextUtils.equals(fileName, other.fileName) && TextUtils.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal tasks hash alike. Null fields become
        // "null".
        return (url + "|" + title + "|" + fileName + "|" + packageName).hashCode();
    }
}
