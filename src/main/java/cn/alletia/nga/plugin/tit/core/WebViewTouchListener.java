package cn.alletia.nga.plugin.tit.core;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records where the last touch on the ad went down and up (screen pixels), for the click
 * macros of the tracking URLs. It lets the web view handle the touch as usual.
 */
final class WebViewTouchListener implements View.OnTouchListener {
    private final AdWebView webView;

    WebViewTouchListener(AdWebView webView) {
        this.webView = webView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clear on every new press, so an end point left from an earlier gesture is never
                // paired with this start.
                webView.getTouchExtras().clear();
                // Raw coordinates are relative to the screen, not the web view, truncated to whole
                // pixels: 123.7 becomes "123".
                webView.getTouchExtras().put("touchStartX", String.valueOf((int) event.getRawX()));
                webView.getTouchExtras().put("touchStartY", String.valueOf((int) event.getRawY()));
                break;
            case MotionEvent.ACTION_UP:
                // A release without a recorded press only adds the end keys.
                webView.getTouchExtras().put("touchEndX", String.valueOf((int) event.getRawX()));
                webView.getTouchExtras().put("touchEndY", String.valueOf((int) event.getRawY()));
                break;
        }
        // False leaves the event unconsumed, so the web view still scrolls and clicks as usual.
        return false;
    }
}
