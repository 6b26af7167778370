/*
 * Collects the app's package name, version name, version code and a channel string once, at
 * construction. The getters only return these stored values.
 */
package com.jalnoren.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalnoren.app.App;

/**
 * 应用信息
 */
public class AppInfo {
    private String packageName;// 包名
    private String versionName;// 版本名
    private int versionCode;// 版本号
    /**
     * Set before the constructor body runs, from the UMENG_CHANNEL metadata entry of the App
     * singleton.
     */
    private String channel = App.getInstance().metaData.getString("UMENG_CHANNEL"); // 渠道名

    public AppInfo(Context context) {
        packageName = stripHuaweiSuffix(context);
        // If the package lookup fails, the catch leaves versionName null and versionCode 0.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getChannel() {
        return channel;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * When the package name ends with the fixed suffix, it is cut at the suffix's last occurrence.
     * Any other name is returned unchanged.
     */
    private String stripHuaweiSuffix(Context context) {
        String symbol = ".huawei";
        String pkg = context.getPackageName();
        if (pkg.endsWith(symbol)) {
            return pkg.substring(0, pkg.lastIndexOf(symbol));
        } else {
            return pkg;
        }
    }

}
