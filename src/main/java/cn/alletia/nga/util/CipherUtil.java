package cn.alletia.nga.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import org.json.JSONObject;

import cn.alletia.nga.core.AdCore;
import cn.alletia.nga.net.codec.RequestCipher;
import cn.alletia.nga.net.codec.RequestParamBuilder;
import cn.alletia.nga.net.codec.RsaEncryptor;

/**
 * The request cipher and the SDK facts sent beside it. init builds the RSA encryptor from the
 * server's public key ("rk" in AdCore); every later api request is encoded with it.
 */
public final class CipherUtil {
    /**
     * volatile, so a request thread sees the encryptor that init set on another thread. It is null
     * until init succeeds.
     */
    private static volatile RsaEncryptor encryptor;

    private CipherUtil() {
    }

    public static void init(AdCore adCore) throws RsaEncryptor.RsaInitException {
        // If the key cannot be used, RsaInitException is thrown and encryptor keeps its previous
        // value.
        encryptor = RsaEncryptor.getInstance(adCore.getProperty("rk"));
    }

    /**
     * @return the RSA-wrapped AES key followed by the AES-encrypted payload (data, client, id)
     */
    public static String encodeRequest(JSONObject data, String url) {
        // Uses whatever encryptor init last set, so init must have run first.
        return RequestCipher.encryptPayload(encryptor, RequestParamBuilder.buildPayload(data, url));
    }

    public static byte[] decodeResponse(byte[] content) {
        return RequestCipher.decryptPayload(content);
    }

    public static String getSdkVersion() {
        return "2.0.9";
    }

    /**
     * @return the host app's channel from its manifest meta-data UMENG_CHANNEL, or "" when none
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. Non-string values, such as
            // numbers, come back through String.valueOf.
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            if (channel != null) {
                return String.valueOf(channel);
            }
        } catch (Exception ignore) {
        }
        // Also returned when any lookup fails, so callers never get null.
        return "";
    }

    /**
     * @return whether this process is the app's main process, the one named after its package
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                // Only this process's entry decides. If it is not in the list, the answer is
                // false.
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }
}
