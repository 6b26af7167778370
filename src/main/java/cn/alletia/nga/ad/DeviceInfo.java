/*
 * Collects device and network details for ad requests: screen size in pixels and density-scaled
 * units, last known or updated location, user agent, telephony ids, MAC address, hashed Android
 * ID, carrier, connection type, IP address, device hash and UTDID. The constructor measures the
 * screen and starts location lookup and user agent retrieval. Several getters read a system
 * service on first use and cache the result in a field, catching and logging failures. Location
 * fields and the user agent can be filled by callbacks after construction.
 */
package cn.alletia.nga.ad;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.ninegame.library.util.log.Logger;
import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.mode.TaskMode;
import cn.ninegame.library.util.DeviceHashUtil;
import cn.ninegame.library.util.MacAddressUtil;
import cn.alletia.nga.util.CryptoUtil;

import com.ta.utdid2.device.UTDevice;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 获取相关设备信息，并做处理
 */
public class DeviceInfo {

    private static final Logger LOG = Logger.getLogger(DeviceInfo.class.getName());

    /**
     * Physical pixel size; the logical pair holds the same values divided by density when
     * scaleByDensity applies.
     */
    private int screenWidth, screenHeight;
    private int logicalWidth, logicalHeight;
    private String networkType;
    private Context context;
    private String macAddress;
    /**
     * volatile so writes made on another thread are visible to the getters.
     */
    volatile String latitude;
    volatile String longitude;
    private volatile float locationAccuracy;
    String userAgent;
    private long serverTimeOffset;
    private String networkOperator;
    private String androidId;

    public DeviceInfo(Context appCtx) {
        String model = Build.MODEL;
        this.context = appCtx;
        DisplayMetrics dm = appCtx.getResources().getDisplayMetrics();
        if (getSdkInt() > Build.VERSION_CODES.CUPCAKE) {
            // 設備密度dpi
            int densityDpi = dm.densityDpi;
        }
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Example: 1080 px at density 3.0 gives 360 when scaling applies; the division truncates,
        // so 1080 at 2.75 gives 392. At CUPCAKE or lower the pixel value is kept.
        logicalWidth = getSdkInt() > Build.VERSION_CODES.CUPCAKE ? scaleByDensity(dm.density, dm.widthPixels) : dm.widthPixels;
        logicalHeight = getSdkInt() > Build.VERSION_CODES.CUPCAKE ? scaleByDensity(dm.density, dm.heightPixels) : dm.heightPixels;

        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // 查詢
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(true);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                String providerName = null;
                LocationUpdateListener locationListener = null;
                try {
                    // Only enabled providers are considered, chosen by the coarse, low-power
                    // criteria set above.
                    providerName = locationManager.getBestProvider(criteria, true);
                    // 這邊有可能會Throw出NPE
                    Location location = locationManager.getLastKnownLocation(providerName);
                    if (location != null) {
                        // Coordinates are kept as strings; getLatitude and getLongitude turn null
                        // into an empty string.
                        latitude = location.getLatitude() + "";
                        longitude = location.getLongitude() + "";
                        locationAccuracy = location.getAccuracy();
                    } else {
                        // 沒有NPE的話，更新
                        locationListener = new LocationUpdateListener(this, locationManager);
                    }
                } catch (NullPointerException e) {
                    // catch NPE
                } catch (Throwable e) {
                    // catch Security Exception
                }
                if (locationListener != null) {
                    // Needs SdkManager's app context to be set already, which initialize does
                    // before building DeviceInfo. If neither location permission is held the
                    // constructor returns here and fetchUserAgent is not started, so the user
                    // agent is first sought by getUserAgent.
                    if (ActivityCompat.checkSelfPermission(SdkManager.getInstance().getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SdkManager.getInstance().getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Requests updates with a minimum interval of 2000 ms and a minimum distance
                    // of 7000 m.
                    locationManager.requestLocationUpdates(providerName, 2000, 7000, locationListener);
                }
            }
            // Failures anywhere above, including this call, are swallowed and leave the affected
            // fields unset.
            fetchUserAgent(context, new UserAgentReceiver(this));
        } catch (Throwable e) {
            // 取不到這些就算了
        }
    }

    public final String getLatitude() {
        return null != latitude ? latitude : "";
    }

    public final String getLongitude() {
        return null != longitude ? longitude : "";
    }

    public final String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            // On API 17 and up the default agent is read synchronously; older versions start a
            // refresh and this call returns whatever the field holds when fetchUserAgent returns,
            // possibly null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = UserAgentReceiver.getDefaultUserAgent(context);
            } else {
                fetchUserAgent(context, new UserAgentRefresher(this));
            }
        }
        return userAgent;
    }

    /**
     * Tries three sources in order: the default agent on API 17 and up, then a WebSettings built
     * through its (Context, WebView) constructor by reflection, then a UserAgentTask run in UI
     * mode. The callback gets the first source that yields a value without throwing.
     */
    private void fetchUserAgent(final Context context, final StringCallback callback) {
        String userAgent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? UserAgentReceiver.getDefaultUserAgent(context) : null;
        if (!TextUtils.isEmpty(userAgent)) {
            callback.onResult(UserAgentReceiver.getDefaultUserAgent(context));
            return;
        }

        try {
            Constructor<WebSettings> wvConstruct = WebSettings.class
                    .getDeclaredConstructor(Context.class, WebView.class);
            wvConstruct.setAccessible(true);
            try {
                callback.onResult(wvConstruct.newInstance(context, null).getUserAgentString());
            } finally {
                // Accessibility is reset even when newInstance or getUserAgentString throws.
                wvConstruct.setAccessible(false);
            }

        } catch (Exception e) {
            // fall back to fetching the UA in a task.
            TaskExecutor.execute(new UserAgentTask(this, TaskMode.UI, callback, context));
        }
    }

    private String imei;
    private String imsi;


    public final String getImei() {
        // Cached after the first successful read; an exception leaves imei null, so the next call
        // tries again, while an empty device id is cached as an empty string and not retried.
        if (imei == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (!TextUtils.isEmpty(tm.getDeviceId())) {
                    imei = tm.getDeviceId().toLowerCase(Locale.US);
                } else {
                    imei = "";
                }

            } catch (Exception e) {
                LOG.warn(e);
            }
        }
        return imei;
    }

    public final String getImsi() {
        // Same caching as getImei, applied to the subscriber id.
        if (imsi == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (!TextUtils.isEmpty(tm.getSubscriberId())) {
                    imsi = tm.getSubscriberId().toLowerCase(Locale.US);
                } else {
                    imsi = "";
                }
            } catch (Exception e) {
                LOG.warn(e);
            }
        }
        return imsi;
    }

    private static int getSdkInt() {
        // Falls back to CUPCAKE if reading SDK_INT throws, which makes the constructor skip
        // density scaling.
        int sdkInt = Build.VERSION_CODES.CUPCAKE;
        try {
            sdkInt = Build.VERSION.SDK_INT;
        } catch (Exception ignore) {
        }
        return sdkInt;
    }

    public final String getMacAddress() {
        try {
            // Retried on every call until a non-empty value is cached.
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = MacAddressUtil.getMacAddress(context);
            }
        } catch (Exception e) {
            LOG.warn(e);
        }
        return macAddress;
    }

    public final String getAndroidId() {
        try {
            if (androidId == null) {
                String rawId =
                        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // A null id is replaced by a fixed marker before hashing, so every device without
                // an id gets the same hash.
                if (rawId == null) {
                    rawId = "emulator";
                }
                // Only the hash is cached; an exception returns an empty string and the next call
                // tries again.
                androidId = CryptoUtil.hash(rawId);

            }
            return androidId;
        } catch (Exception e) {
            LOG.warn(e);
        }
        return "";
    }

    public final int getLogicalWidth() {
        return logicalWidth;
    }

    public final int getLogicalHeight() {
        return logicalHeight;
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    private String orientation;

    public interface StringCallback {
        void onResult(String string);
    }

    public final String getOrientation() {
        try {
            // An orientation other than landscape or portrait returns the previously cached value,
            // which is null if none was ever set.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.orientation = "l";
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.orientation = "p";
            }
            return orientation;
        } catch (Exception e) {
            LOG.warn(e);
        }
        return "";
    }

    public final String getNetworkOperator() {
        try {
            // An empty operator is read again on every call; if the lookup throws, the cached
            // value, possibly null, is returned.
            if (TextUtils.isEmpty(networkOperator)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                this.networkOperator = tm.getNetworkOperator();
            }
        } catch (Exception e) {
            LOG.warn(e);
        }
        return networkOperator;
    }

    /**
     * 获取当前网络类型
     */
    private String getNetworkType() {
        // Returns "ed" for mobile and "wi" for Wi-Fi; getIpAddress compares against "wi". A
        // missing network returns null and leaves the cached networkType as it was.
        NetworkInfo activeNetwork = null;
        try {
            activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
        } catch (Exception e) {
            // ignore
        }
        if (activeNetwork == null) {
            return null;
        }
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                networkType = "ed";
                break;
            case ConnectivityManager.TYPE_WIFI:
                networkType = "wi";
                break;
            default:
                networkType = "unknow";
                break;
        }

        return networkType;
    }

    /**
     * @param density 设备密度
     * @param width   设备尺寸
     * @return 逻辑尺寸
     */
    private int scaleByDensity(float density, int width) {
        // Scales only when the application info flags share a bit with the mask tested here;
        // otherwise the pixel size is used unchanged.
        if ((context.getApplicationInfo().flags & 0x2004) != 0) {
            return (int) (width / density);
        }
        return width;
    }

    public final Carrier getCarrier() {

        try {
            // Null, empty or unlisted codes give UNKNOWN.
            String operatorCode = getNetworkOperator();

            if (operatorCode != null) {
                if (operatorCode.equals("46000") || operatorCode.equals("46002") || operatorCode.equals("46007") || operatorCode.equals("46020")) {
                    return Carrier.CMCC;
                } else if (operatorCode.equals("46001") || operatorCode.equals("46006")) {
                    return Carrier.UNICOM;
                } else if (operatorCode.equals("46003") || operatorCode.equals("46005")) {
                    return Carrier.TELECOM;
                }
            }
            return Carrier.UNKNOWN;
        } catch (Exception e) {
            LOG.warn(e);
        }
        return Carrier.UNKNOWN;
    }

    public final NetworkAccessType getNetworkAccessType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as UNKNOWN, like no network at all.
        if (null == activeNetInfo || !activeNetInfo.isConnected()) {
            return NetworkAccessType.UNKNOWN;
        }

        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkAccessType.WIFI;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String subtypeName = activeNetInfo.getSubtypeName();
            // Subtypes are matched by constant first, and NETWORK_TYPE_EHRPD and NETWORK_TYPE_HSPAP
            // are counted as 3G. Other subtypes fall back to matching the subtype name.
            switch (activeNetInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NetworkAccessType.NET_4G;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NetworkAccessType.NET_3G;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return NetworkAccessType.NET_2G;
                default:
                    // Example: a subtype not listed above whose name is "WCDMA" gives NET_3G; any
                    // other unlisted name gives UNKNOWN.
                    if (subtypeName.equalsIgnoreCase("TD-SCDMA") ||
                            subtypeName.equalsIgnoreCase("WCDMA") ||
                            subtypeName.equalsIgnoreCase("CDMA2000")) {
                        return NetworkAccessType.NET_3G;
                    } else {
                        return NetworkAccessType.UNKNOWN;
                    }
            }
        } else {
            return NetworkAccessType.UNKNOWN;
        }
    }

    public final String getIpAddress() {

        String ipStr = "";
        // On Wi-Fi the address comes from WifiManager as an int formatted to dotted IPv4; every
        // other state, including no network, scans the interfaces.
        if ("wi".equals(getNetworkType())) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo info = wifi.getConnectionInfo();

            ipStr = Formatter.formatIpAddress(info.getIpAddress());
        } else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface network = en.nextElement();

                    for (Enumeration<InetAddress> enumIpAddr = network.getInetAddresses(); enumIpAddr
                            .hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()
                                && (ipStr.isEmpty() || ipStr.contains(":"))) {
                            ipStr = inetAddress.getHostAddress();
                            if (ipStr.contains("%")) {
                                ipStr = ipStr.substring(0, ipStr.indexOf("%"));
                            }
                        }
                    }
                }
            } catch (SocketException ex) {
                LOG.warn(ex);
                // A socket error discards any partial result.
                ipStr = "";
            }
        }
        return ipStr;
    }

    /**
     * 设备hash
     */
    public final String getDeviceHash() {
        String device = "";

        try {
            // An exception gives an empty string.
            device = DeviceHashUtil.getDeviceHash(context);
        } catch (Exception e) {
            LOG.warn(e);
        }

        return device;
    }

    public final long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public final void setServerTimeOffset(long serverTimeOffset) {
        this.serverTimeOffset = serverTimeOffset;
    }

    /**
     * 获取UTDID
     *
     * @return this device's utdid.
     */
    public final String getUtdid() {
        String utdid = "";
        try {
            utdid = UTDevice.getUtdid(context);
        } catch (Exception ignore) {
        }

        return utdid;
    }

    public static int isLargeScreen(Context context) {
        boolean large = false;
        try {
            // Large and larger size classes give 1; smaller ones and any failure give 0.
            large = (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } catch (Exception e) {
            LOG.warn(e);
        }
        return large ? 1 : 0;
    }
}
