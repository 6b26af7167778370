/*
 * A generic host screen. onCreate applies the orientation from the intent, reflectively creates
 * the delegate class named in the intent, attaches itself and forwards onCreate. Later lifecycle,
 * result and key callbacks reach the delegate only if one was created. The delegate field stays
 * null when creation fails, which is why every forwarder checks it first.
 */
package cn.alletia.nga.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.ninegame.library.util.log.Logger;

/**
 * The one activity the SDK declares. It runs the ProxyActivityDelegate named by the intent's
 * "className" extra, in the orientation of its "screenOrientation" extra ("landscape" or
 * "portrait"); without a delegate it finishes.
 */
public class ProxyActivity extends Activity {
    private static final Logger LOG = Logger.getLogger(ProxyActivity.class.getName());

    private ProxyActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any other or missing value leaves the requested orientation unchanged.
        String orientation = intent.getStringExtra("screenOrientation");
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        String className = intent.getStringExtra("className");
        try {
            // Class.forName throws on a missing extra, and creation fails for an unknown class,
            // for one without an accessible no-arg constructor, or for one that is not a
            // ProxyActivityDelegate. All of these land in the catch below.
            delegate = (ProxyActivityDelegate) Class.forName(className).newInstance();
        } catch (Exception e) {
            LOG.error("no delegate " + className + ": " + e);
            // Finishing and then returning keeps attach and onCreate from running with a null
            // delegate.
            finish();
            return;
        }
        // attach must come before onCreate, because the delegate's helpers such as getIntent and
        // setContentView go through the attached activity.
        delegate.attach(this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delegate sees each key first. A false result lets the activity's default handling
        // run.
        if (delegate != null && delegate.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
