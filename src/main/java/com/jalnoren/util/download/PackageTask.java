/*
 * Identifies an install by package name and APK path. equals and hashCode use only those two
 * fields and leave out the listener. So TaskQueue's remove, and its remove-then-add, match a
 * queued task even when it was built anew with another listener.
 */
package com.jalnoren.util.download;

import android.text.TextUtils;

/**
 * One install: the APK at path, of the app packageName. Two tasks with the same values are the
 * same task.
 */
public class PackageTask {
    private final String packageName;
    private final String path;
    /**
     * The only mutable field; it is set after construction, and TaskQueue reads it when it reports
     * start and completion.
     */
    private TaskEventListener listener;

    public PackageTask(String packageName, String path) {
        this.packageName = packageName;
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public TaskEventListener getListener() {
        return listener;
    }

    public void setListener(TaskEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PackageTask)) {
            return false;
        }
        PackageTask other = (PackageTask) o;
        return TextUtils.equals(packageName, other.packageName) && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Nulls are joined as the text "null", so two tasks with a null path hash alike, just as
        // TextUtils.equals treats two nulls as equal.
        return (packageName + "|" + path).hashCode();
    }
}
