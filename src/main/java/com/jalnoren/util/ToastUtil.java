package com.jalnoren.util;

import android.widget.Toast;

import com.jalnoren.app.App;

/**
 * Short toasts, shown on the main thread whatever thread asks.
 */
public class ToastUtil {

    public static void show(final String text) {
        // A toast needs a looper thread. Posting to the main thread lets background callers show
        // one.
        ResourceHolder.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
