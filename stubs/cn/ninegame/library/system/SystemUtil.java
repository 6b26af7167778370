// Replacement of the cn.ninegame library's system helper, written for this project (outside code).
package cn.ninegame.library.system;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.ninegame.library.app.LibraryContext;
import cn.ninegame.library.util.log.Logger;

/** Screen size and a safe activity start. */
public final class SystemUtil {

    private static final Logger LOG = Logger.getLogger(SystemUtil.class.getName());

    private SystemUtil() {
    }

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        Context context = LibraryContext.getContext();
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    /** Starts the activity; a failure (no such activity, no permission) is logged, not thrown. */
    public static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.warn(e);
        }
    }
}
