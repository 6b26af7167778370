package com.jalnoren.util;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.jalnoren.app.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's resources, and the two threads work is handed to: one background thread that runs
 * tasks in order, and the main thread.
 */
public class ResourceHolder {

    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "resource-holder");
            // A daemon thread, so queued tasks never keep the process from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static Resources getResources() {
        return App.getInstance().getResources();
    }

    /** The string resource with this name. */
    public static String getString(String resName) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return getResources().getString(getResources().getIdentifier(resName, "string", App.getInstance().getPackageName()));
    }

    /** Runs r on the background thread, after the tasks handed over before it. */
    public static void execute(Runnable r) {
        BACKGROUND.execute(r);
    }

    public static void runOnMainThread(Runnable r) {
        // A new Handler each call. r always runs later, never inline, even when called from the
        // main thread.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
