// Replacement of the cn.ninegame library's device hash, written for this project (outside code).
package cn.ninegame.library.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A stable hash that tells this device apart. */
public final class DeviceHashUtil {

    private DeviceHashUtil() {
    }

    /** Hex MD5 of the Android id, maker and model. */
    public static String getDeviceHash(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String source = androidId + '|' + Build.MANUFACTURER + '|' + Build.MODEL;
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
