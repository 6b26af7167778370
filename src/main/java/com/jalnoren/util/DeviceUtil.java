package com.jalnoren.util;

import com.jalnoren.app.App;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Device checks.
 */
public class DeviceUtil {

    /** Debug builds skip the analytics device check, so emulators and test devices count. */
    public static boolean skipDeviceCheck() {
        return App.getInstance().isDebug;
    }

    /** True when path is a complete APK: a readable zip that holds an AndroidManifest.xml. */
    public static boolean isValidFile(String path) {
        // A truncated or non-zip file throws ZipException, an IOException, and so counts as
        // invalid.
        try (ZipFile zip = new ZipFile(path)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (IOException e) {
            return false;
        }
    }
}
