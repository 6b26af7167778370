package cn.alletia.nga.ad;

import android.content.Context;
import android.os.Build;

/**
 * The host app and OS facts sent with every request: package name, OS and OS version.
 */
public class AppConfig {
    private final Context context;

    public AppConfig(String appId, Context appCtx) {
        this.context = appCtx;
    }

    /**
     * The package of the context handed to the constructor.
     */
    public final String getPackageName() {
        return context.getPackageName();
    }

    public final String getOs() {
        return "Android";
    }

    public final String getOsVersion() {
        // The release string as the device reports it, such as "13".
        return Build.VERSION.RELEASE;
    }
}
