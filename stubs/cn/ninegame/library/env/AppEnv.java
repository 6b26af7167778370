// Replacement of the cn.ninegame library's app environment, written for this project (outside code).
package cn.ninegame.library.env;

import android.content.Context;

import cn.ninegame.library.app.LibraryContext;

/** The app's environment as the library knows it. */
public final class AppEnv {

    private static final AppEnv INSTANCE = new AppEnv();

    private AppEnv() {
    }

    public static AppEnv getInstance() {
        return INSTANCE;
    }

    /** The application context from {@link LibraryContext}; null after release. */
    public static Context getContext() {
        return LibraryContext.getContext();
    }
}
