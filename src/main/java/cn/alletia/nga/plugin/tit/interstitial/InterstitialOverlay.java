package cn.alletia.nga.plugin.tit.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.tit.core.AdWebView;

/**
 * A dialog over the host activity that holds the interstitial's web view in its middle, at the web
 * view's own size or, when full screen, over the whole screen. When cancelable, the back key closes
 * the ad as the page's close would.
 */
final class InterstitialOverlay extends Dialog {
    private final AdWebView webView;

    InterstitialOverlay(Activity activity, AdWebView webView, boolean cancelable, boolean fullScreen, final InterstitialAd ad) {
        // The translucent theme lets the host activity show through around the ad.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.webView = webView;
        FrameLayout root = new FrameLayout(activity);
        // Dim backdrop: alpha 0x99 is 153 of 255, about 60% black.
        root.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        ViewGroup.LayoutParams size = webView.getLayoutParams();
        // Without layout params on the web view there is no size to keep, so it fills the screen
        // as in full screen.
        FrameLayout.LayoutParams params = fullScreen || size == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams(size.width, size.height, Gravity.CENTER);
        // A view that still has a parent cannot be added to another, so it is taken from any
        // earlier overlay first.
        detach();
        root.addView(webView, params);
        setContentView(root);
        setCancelable(cancelable);
        // Touches outside the ad never close it; only the back key does, and only when cancelable.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel comes only from the back key; it goes through the ad's close event, not a
                // bare dismiss.
                ad.onAdEvent(new AdEvent(AdEventType.AdClose));
            }
        });
    }

    /**
     * Frees the web view, so that a later overlay can hold it again.
     */
    @Override
    public final void dismiss() {
        // The web view is detached after the dialog is gone, so it can go into a new overlay.
        super.dismiss();
        detach();
    }

    private void detach() {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }
}
