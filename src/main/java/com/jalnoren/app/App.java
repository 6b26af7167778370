package com.jalnoren.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The host application. metaData is the manifest's application meta-data, activity the current
 * main activity (set by {@link LauncherActivity}), config the settings shipped in res/raw.
 */
public class App extends Application {

    private static App instance;

    public boolean isDebug;
    public Bundle metaData;
    public Activity activity;
    public AppConfig config;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest, so code reached from here can call getInstance.
        instance = this;
        isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A lookup failure or an app without meta-data gets an empty Bundle, so metaData is never
        // null after onCreate.
        if (metaData == null) {
            metaData = new Bundle();
        }
        config = new AppConfig(this);
        // DownloadTask.getFilePath builds its paths on this root.
        AppConfig.storage.rootDir = getExternalFilesDir(null).getAbsolutePath() + "/";
    }
}
