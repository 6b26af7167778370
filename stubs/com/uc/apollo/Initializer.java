/*
 * Plain stand-in for the Apollo video player's initializer (com.uc.apollo), not the real library.
 * The stand-in plays through android.widget.VideoView and has no native library to load.
 */
package com.uc.apollo;

import android.content.Context;

import com.uc.apollo.preload.PreLoader;

public final class Initializer {

    private Initializer() {
    }

    /** Fixes the preloader's cache directory, once. */
    public static void init(Context context) {
        PreLoader.fixCacheDir();
    }
}
