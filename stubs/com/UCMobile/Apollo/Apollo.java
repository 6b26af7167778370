/*
 * Plain stand-in for the Apollo video player's native-library switches (com.UCMobile.Apollo), not
 * the real library: the flags are kept, and no native library is ever loaded.
 */
package com.UCMobile.Apollo;

import android.content.Context;

public final class Apollo {
    private static boolean loadLibraryFromAppLibPath;

    private Apollo() {
    }

    public static boolean isLoadLibraryFromAppLibPath() {
        return loadLibraryFromAppLibPath;
    }

    public static void setLoadLibraryFromAppLibPath(boolean value) {
        loadLibraryFromAppLibPath = value;
    }

    /** No native library to look for in the stand-in. */
    public static void updateAppLibPath(Context context) {
    }

    /** The stand-in has no native library. */
    public static boolean isInitSoLoaded() {
        return false;
    }

    /** The stand-in has no native library. */
    public static boolean isPlaySoInMemory() {
        return false;
    }
}
