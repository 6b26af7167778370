// Replacement of the cn.ninegame library's network helper, written for this project (outside code).
package cn.ninegame.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The active network's kind and whether any network is up. Both getters accept a null context. */
public final class NetworkUtil {

    public enum NetworkType {
        WIFI("wifi"), MOBILE_2G("2g"), MOBILE_3G("3g"), MOBILE_4G("4g"), UNKNOWN("unknown"), NONE("none");

        private final String name;

        NetworkType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum NetworkState {
        AVAILABLE("available"), UNAVAILABLE("unavailable");

        private final String name;

        NetworkState(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private NetworkUtil() {
    }

    /** NONE with no connected network, UNKNOWN without a context or for kinds other than Wi-Fi and mobile. */
    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType(Context context) {
        if (context == null) {
            return NetworkType.UNKNOWN;
        }
        NetworkInfo info;
        try {
            info = activeNetwork(context);
        } catch (RuntimeException e) {
            return NetworkType.UNKNOWN;
        }
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR: // the fastest kind this list has
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.UNKNOWN;
        }
    }

    /** AVAILABLE when a network is connected; UNAVAILABLE otherwise or without a context. */
    public static NetworkState getNetworkState(Context context) {
        try {
            NetworkInfo info = context != null ? activeNetwork(context) : null;
            return info != null && info.isConnected() ? NetworkState.AVAILABLE : NetworkState.UNAVAILABLE;
        } catch (RuntimeException e) {
            return NetworkState.UNAVAILABLE;
        }
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
