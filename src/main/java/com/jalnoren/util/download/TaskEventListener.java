package com.jalnoren.util.download;

/**
 * What happens to an install, as TaskQueue reports it.
 */
public interface TaskEventListener {

    /** The installer is opened for the task's APK. */
    void onStart(PackageTask task);

    /** The task's package has been installed. */
    void onComplete(PackageTask task);
}
