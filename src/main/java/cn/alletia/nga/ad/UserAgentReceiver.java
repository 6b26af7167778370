package cn.alletia.nga.ad;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Stores a fetched user agent in the DeviceInfo.
 */
class UserAgentReceiver implements DeviceInfo.StringCallback {
    private final DeviceInfo deviceInfo;

    UserAgentReceiver(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * The WebView default user agent (API 17 and above).
     */
    static String getDefaultUserAgent(Context context) {
        // Needs API 17; on older platforms this call throws NoSuchMethodError.
        return WebSettings.getDefaultUserAgent(context);
    }

    @Override
    public void onResult(String userAgent) {
        // Overwrites any earlier value, so the last fetch to finish wins.
        deviceInfo.userAgent = userAgent;
    }
}
