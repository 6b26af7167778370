/*
 * Assembles the JSON payload for ad requests: the caller's data, a client object describing the
 * app, SDK and device, and an id cut from the request URL. buildClientInfo reads values from the
 * SDK singleton and the device info. It places top-level identifiers in the client object and
 * hardware, network and location details in a nested "ex" object. Errors while filling fields are
 * logged or swallowed, and the partially filled objects are still returned.
 */
package cn.alletia.nga.net.codec;

import cn.alletia.nga.ad.AppConfig;
import cn.alletia.nga.ad.DeviceInfo;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.util.CipherUtil;
import cn.ninegame.library.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParamBuilder {
    private static final Logger LOG = Logger.getLogger(RequestParamBuilder.class
            .getName());

    public static JSONObject buildPayload(JSONObject data, String url) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("data", data);
            payload.put("client",
                    buildClientInfo(
                            SdkManager.getInstance().getAppConfig(),
                            SdkManager.getInstance().getDeviceInfo()));

            //id
            payload.put("id", url.substring(url.indexOf("?id=") + "?id=".length(), url.indexOf("&sb=")));
        } catch (JSONException e) {
        }
        // A JSONException leaves only the fields put before it.
        return payload;
    }

    public static JSONObject buildClientInfo(AppConfig appConfig, DeviceInfo deviceInfo) {
        JSONObject clientObject = new JSONObject();
        JSONObject extInfo = new JSONObject();
        try {
            // putOpt skips null values, so absent device fields are omitted rather than written as
            // null.
            clientObject.putOpt("did", deviceInfo.getUtdid());

            clientObject.putOpt("sdkVer", CipherUtil.getSdkVersion());
            clientObject.putOpt("pkgName", appConfig.getPackageName());
            clientObject.putOpt("apiVer", "V2");
            clientObject.putOpt("caller", "android_sdk");
            clientObject.putOpt("os", SdkManager.getInstance().getAppConfig().getOs());

            clientObject.putOpt("tplVer", SdkManager.getInstance().getAdCore()
                    .getProperty("templateVer"));

            clientObject.putOpt("sid", deviceInfo.getAndroidId());
            clientObject.putOpt("osVer", SdkManager.getInstance().getAppConfig().getOsVersion());

            // Client time is shifted by the offset held in device info; for example, a local time
            // of 1000 ms plus an offset of 250 gives 1250.
            clientObject.putOpt("t", System.currentTimeMillis() + deviceInfo.getServerTimeOffset());
            clientObject.putOpt("ch", CipherUtil.getChannel(SdkManager.getInstance().getAppContext()));

            extInfo.putOpt("res", deviceInfo.getScreenWidth() + "*" + deviceInfo.getScreenHeight());
            // An orientation of "l" maps to 1, and any other value, including null, maps to 2.
            extInfo.putOpt("orientation", "l".equals(deviceInfo.getOrientation()) ? 1 : 2);

            extInfo.putOpt("deviceId", deviceInfo.getImei());
            extInfo.putOpt("ip", deviceInfo.getIpAddress());
            extInfo.putOpt("imei", deviceInfo.getImei());
            extInfo.putOpt("imsi", deviceInfo.getImsi());
            extInfo.putOpt("mac", deviceInfo.getDeviceHash());
            // toString throws if either getter returns null; the catch below logs it, and the
            // remaining fields stay unset.
            extInfo.putOpt("network", deviceInfo.getNetworkAccessType()
                    .toString());
            extInfo.putOpt("spn", deviceInfo.getCarrier().toString());

            extInfo.putOpt("model", android.os.Build.MODEL);
            extInfo.putOpt("brand", android.os.Build.MANUFACTURER);

            extInfo.putOpt("longitude", deviceInfo.getLongitude());
            extInfo.putOpt("latitude", deviceInfo.getLatitude());
            extInfo.putOpt("apiLevel", android.os.Build.VERSION.SDK_INT);
            extInfo.putOpt("build", 171219141444L);

            extInfo.putOpt("deviceType", DeviceInfo
                    .isLargeScreen(SdkManager.getInstance().getAppContext()));
            extInfo.putOpt("androidId", deviceInfo.getMacAddress());
            extInfo.putOpt("operator", deviceInfo.getNetworkOperator());
            extInfo.putOpt("ua", deviceInfo.getUserAgent());

        } catch (Exception e) {
            // Filling stops at the failing field, and the fields added earlier remain.
            LOG.error(e);
        }

        // client对象的ex部分
        try {
            // "ex" is attached even when filling stopped early, so it may be partial or empty.
            clientObject.put("ex", extInfo);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        return clientObject;
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
