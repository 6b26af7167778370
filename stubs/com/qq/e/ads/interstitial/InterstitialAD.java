// Plain stand-in for the GDT interstitial (com.qq.e; not the real SDK, which is not rebuilt here): a
// placeholder in a dialog that reports the interstitial's events.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import com.qq.e.ads.AdPlaceholder;

/**
 * loadAD reports onADReceive (or onNoAD for empty ids) on the main thread. show() shows the received
 * ad once, in a dialog over the activity: onADOpened and onADExposure when it is up, onADClicked on a
 * tap, onADClosed when it goes (its close mark, back, or closePopupWindow).
 */
public class InterstitialAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String appId;
    private final String posId;
    private InterstitialADListener listener;
    private boolean received;
    private Dialog dialog;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (AdPlaceholder.noAd(appId, posId)) {
                listener.onNoAD(AdPlaceholder.NO_AD);
                return;
            }
            received = true;
            listener.onADReceive();
        });
    }

    /** Shows the received ad; does nothing before one is received or once it has been shown. */
    public void show() {
        if (!received) {
            return;
        }
        received = false;
        final Dialog shown = new Dialog(activity);
        AdPlaceholder view = new AdPlaceholder(activity, 0xFF2E7D32) {
            @Override
            protected void onBodyTap() {
                listener.onADClicked();
            }

            @Override
            protected void onCloseTap() {
                shown.dismiss();
            }
        };
        view.setClosable(true);
        shown.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        shown.setContentView(view,
                new ViewGroup.LayoutParams(screen.widthPixels * 4 / 5, screen.heightPixels / 2));
        shown.setOnShowListener(d -> {
            listener.onADOpened();
            listener.onADExposure();
        });
        shown.setOnDismissListener(d -> {
            dialog = null;
            listener.onADClosed();
        });
        dialog = shown;
        shown.show();
    }

    public void closePopupWindow() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
