/*
 * Static helpers that read identity details from the Android platform. getDeviceUniqueId joins the
 * telephony device id, the wlan0 hardware address from getWlanMacAddress, and the brand and model.
 * It saves each address it reads through SpUtil under "mac" and falls back to that saved value
 * when none is read. buildDeviceInfo writes a pipe-separated record led by getWifiMacAddress and
 * getAppVersionName, which both reach the app through App.getInstance().
 */
package com.jalnoren.device2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.jalnoren.app.App;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 *
 * desc 获取设备信息
 */


public class DeviceInfo {

    /**
     * 获得设备的唯一标识，由<br>
     * 1.手机的设备号<br>
     * 2.wlan0 的 mac 地址，如果当前无法获取则读取上次保存的<br>
     * 3.手机品牌与型号拼装处理<br>
     * 组成<br>
     * 前部分为手机的设备号和wifi mac地址<br>
     * 后部分为手机品牌和型号<br>
     * <br>
     *
     * @Title: getDeviceUniqueId
     */
    public static String getDeviceUniqueId(Context mContext) {
        String mac = "";
        // Each part keeps its "-1" placeholder only when its block throws, or, for the device id,
        // when no TelephonyManager is returned.
        String macPart = "-1";
        String deviceIdPart = "-1";
        String model = Build.BRAND + "_" + Build.MODEL;
        try {
            mac = getWlanMacAddress();
            // When no wlan0 address is found, the last saved one is used; if none was ever saved,
            // the literal string "null" becomes the MAC part.
            if (mac == null || "".equals(mac)) {
                mac = SpUtil.getString(mContext, "mac", "null");
            } else {
                // Each fresh read overwrites the saved value, so the fallback is the most recent
                // address seen.
                SpUtil.putString(mContext, "mac", mac);
            }
            macPart = mac;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // If getDeviceId returns null, StringBuilder.append writes the text "null" in its
                // place.
                deviceIdPart = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: device id "123", MAC "02:AB:CD:EF:01:23", brand "Brand" and model "Model A"
        // give "123_02:AB:CD:EF:01:23_Brand_ModelA"; spaces are stripped only from the brand and
        // model part.
        StringBuilder sb = new StringBuilder();
        // The device id comes first and the MAC second.
        sb.append(deviceIdPart).append("_").append(macPart).append("_")
                .append(model.replace(" ", ""));
        return sb.toString();
    }

    /**
     * @Title: getWlanMacAddress
     * @Description: 获取wlan0的MAC地址
     */
    public static String getWlanMacAddress() throws SocketException {
        // Returns null when no interface named wlan0 has a non-empty hardware address.
        String wlanMac = null;
        Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
        String nifName;
        while (nifs.hasMoreElements()) {
            NetworkInterface nif = nifs.nextElement();
            byte[] mac = nif.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // %02X on a byte prints its unsigned value as two upper-case hex digits, so -85
                // becomes "AB"; the bytes {0x02, 0xAB} build "02:AB:" before the trailing colon is
                // cut.
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            nifName = nif.getName();
            // Every interface is formatted, but only the one named wlan0 is kept.
            if (nifName.equals("wlan0")) {
                wlanMac = sb.toString();
            }
        }
        return wlanMac;
    }

    /**
     * Builds one "|"-separated line: six plain fields (Wi-Fi MAC, app version, model, the literal
     * "android", OS release, brand), then "NAME value" pairs for Build fields. Every field ends
     * with "|", so the line ends with one too. PRODUCT, BRAND and MODEL appear twice, and an empty
     * MAC or version leaves an empty field such as "||".
     */
    public static String buildDeviceInfo() {
        StringBuilder info = new StringBuilder();
        info.append(DeviceInfo.getWifiMacAddress()).append("|").append(DeviceInfo.getAppVersionName()).append("|")
                .append(Build.MODEL).append("|").append("android").append("|")
                .append(Build.VERSION.RELEASE).append("|").append(Build.BRAND).append("|");
        info.append("PRODUCT ").append(Build.PRODUCT).append("|");
        info.append("BOARD ").append(Build.BOARD).append("|");
        info.append("BOOTLOADER ").append(Build.BOOTLOADER).append("|");
        info.append("BRAND ").append(Build.BRAND).append("|");
        info.append("CPU_ABI ").append(Build.CPU_ABI).append("|");
        info.append("CPU_ABI2 ").append(Build.CPU_ABI2).append("|");
        info.append("DEVICE ").append(Build.DEVICE).append("|");
        info.append("DISPLAY ").append(Build.DISPLAY).append("|");
        info.append("FINGERPRINT ").append(Build.FINGERPRINT).append("|");
        info.append("HARDWARE ").append(Build.HARDWARE).append("|");
        info.append("HOST ").append(Build.HOST).append("|");
        info.append("ID ").append(Build.ID).append("|");
        info.append("MANUFACTURER ").append(Build.MANUFACTURER).append("|");
        info.append("MODEL ").append(Build.MODEL).append("|");
        info.append("PRODUCT ").append(Build.PRODUCT).append("|");
        info.append("RADIO ").append(Build.RADIO).append("|");
        info.append("SERIAL ").append(Build.SERIAL).append("|");
        info.append("TAGS ").append(Build.TAGS).append("|");
        info.append("TIME ").append(Build.TIME).append("|");
        info.append("TYPE ").append(Build.TYPE).append("|");
        info.append("USER ").append(Build.USER).append("|");
        return info.toString();
    }

    public static String getWifiMacAddress() {
        WifiManager wifiManager = (WifiManager) App.getInstance()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Reads the MAC from the current Wi-Fi connection info and maps null to an empty string.
        return wifiInfo.getMacAddress() == null ? "" : wifiInfo.getMacAddress();
    }

    public static String getAppVersionName() {
        String packName = App.getInstance().getPackageName();
        String version = "";
        try {
            // Looks up the app's own package with no flags; if that throws NameNotFoundException,
            // the empty string is returned.
            version = App.getInstance().getPackageManager().getPackageInfo(packName, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 显示震动效果Vibration
     */
    public static void vibrate() {
        ((Vibrator) App.getInstance().activity
                .getSystemService(Context.VIBRATOR_SERVICE))
                .vibrate(40);
    }
}
