// Replacement of the cn.ninegame library's MAC address helper, written for this project (outside code).
package cn.ninegame.library.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;

/** Reads the Wi-Fi MAC address. */
public final class MacAddressUtil {

    private MacAddressUtil() {
    }

    /** "aa:bb:cc:dd:ee:ff" from the wlan0 interface, else from WifiInfo, else "". */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan != null ? wlan.getHardwareAddress() : null;
            if (mac != null && mac.length > 0) {
                StringBuilder out = new StringBuilder();
                for (byte b : mac) {
                    out.append(out.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                }
                return out.toString();
            }
        } catch (Exception ignored) {
            // no such interface or no access: try WifiInfo
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            String mac = info != null ? info.getMacAddress() : null;
            return mac != null ? mac : "";
        } catch (Exception e) {
            return "";
        }
    }
}
