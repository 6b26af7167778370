// Plain stand-in for the GDT splash ad (com.qq.e; not the real SDK, which is not rebuilt here): a
// placeholder in the caller's container with a countdown.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.AdPlaceholder;

/**
 * Constructing it fetches and shows at once, on the main thread whatever thread constructs it: the
 * placeholder fills the container, then onADPresent, onADTick every second from 5000 ms left down to
 * 1000, and onADDismissed at 0. A tap on the skip view dismisses at once, a tap on the ad is a click.
 * Empty ids give onNoAD. The fetch is immediate, so fetchDelay has nothing to wait for.
 */
public class SplashAD {

    private static final long SHOW_MS = 5000;
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewGroup container;
    private final SplashADListener listener;
    private View placeholder;
    private long left = SHOW_MS;
    private boolean dismissed;

    public SplashAD(final Activity activity, ViewGroup container, final View skipView, final String appId,
            final String posId, SplashADListener listener, int fetchDelay) {
        this.container = container;
        this.listener = listener;
        handler.post(() -> {
            if (AdPlaceholder.noAd(appId, posId)) {
                this.listener.onNoAD(AdPlaceholder.NO_AD);
                return;
            }
            placeholder = new AdPlaceholder(activity, 0xFF6A1B9A) {
                @Override
                protected void onBodyTap() {
                    if (!dismissed) {
                        SplashAD.this.listener.onADClicked();
                    }
                }
            };
            this.container.addView(placeholder, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (skipView != null) {
                skipView.setOnClickListener(v -> dismiss());
            }
            this.listener.onADPresent();
            tick();
        });
    }

    private void tick() {
        if (dismissed) {
            return;
        }
        if (left <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(left);
        left -= TICK_MS;
        handler.postDelayed(this::tick, TICK_MS);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        container.removeView(placeholder);
        listener.onADDismissed();
    }
}
