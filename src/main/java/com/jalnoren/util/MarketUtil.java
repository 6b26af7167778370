package com.jalnoren.util;

import android.content.Intent;
import android.net.Uri;

import com.jalnoren.app.App;

/**
 * The app store.
 */
public class MarketUtil {

    /** Opens the store page of the app with this package name; throws when no store is installed. */
    public static void openMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because the application context, not an activity, starts the store.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
    }
}
