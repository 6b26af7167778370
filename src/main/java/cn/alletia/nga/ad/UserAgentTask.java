package cn.alletia.nga.ad;

import android.content.Context;
import android.webkit.WebView;

import cn.ninegame.library.task.core.Task;

/**
 * Reads the user agent from a WebView, which must be built on the UI thread, and hands it to the
 * callback.
 */
final class UserAgentTask extends Task {
    private final DeviceInfo.StringCallback callback;
    private final Context context;

    UserAgentTask(DeviceInfo deviceInfo, int mode, DeviceInfo.StringCallback callback, Context context) {
        super(mode);
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        // A WebView must be created on the UI thread, so the mode given to the constructor must
        // run this task there; elsewhere the constructor throws.
        callback.onResult(new WebView(context).getSettings().getUserAgentString());
    }
}
