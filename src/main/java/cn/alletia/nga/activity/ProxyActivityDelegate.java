package cn.alletia.nga.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A screen of the SDK that runs inside ProxyActivity: the activity creates it from the intent's
 * "className" extra and passes it its lifecycle.
 */
public abstract class ProxyActivityDelegate {
    /**
     * Null until attach; every helper below dereferences it and throws NullPointerException if
     * called earlier.
     */
    private Activity activity;

    /**
     * Final so a subclass cannot change the binding; ProxyActivity calls it once, before onCreate.
     */
    final void attach(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Intent getIntent() {
        return activity.getIntent();
    }

    public Window getWindow() {
        return activity.getWindow();
    }

    public void setContentView(View view) {
        activity.setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        activity.setContentView(view, params);
    }

    public void finish() {
        activity.finish();
    }

    /**
     * Call before setContentView. Style 0 is full screen without a title bar; other values leave
     * the window as it is.
     */
    public void setWindowStyle(int style) {
        // requestWindowFeature after content has been set makes the platform throw, hence the rule
        // above.
        if (style == 0) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void onCreate(Bundle bundle) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * @return true when the key was handled here; false lets the activity handle it
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
