// Replacement of the cn.ninegame library's context holder, written for this project (outside code).
package cn.ninegame.library.app;

import android.content.Context;

/** Holds the application context that the library's helpers read. */
public final class LibraryContext {

    private static volatile Context context;

    private LibraryContext() {
    }

    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static void release() {
        context = null;
    }

    /** The context given to init, or null before init and after release. */
    public static Context getContext() {
        return context;
    }
}
