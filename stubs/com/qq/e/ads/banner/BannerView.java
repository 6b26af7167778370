// Plain stand-in for the GDT banner (com.qq.e; not the real SDK, which is not rebuilt here): a placeholder
// view that reports the banner's events.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.ads.AdPlaceholder;

/**
 * A banner placeholder. loadAD reports onADReceiv (or onNoAD for empty ids) on the main thread;
 * exposure is reported once per received ad, when the view is attached and shown; a tap is a click,
 * the close mark hides the view and reports onADClosed.
 */
public class BannerView extends AdPlaceholder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ADSize size;
    private final String appId;
    private final String posId;
    private BannerADListener listener;
    private boolean received;
    private boolean exposed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity, 0xFF1565C0);
        this.size = size;
        this.appId = appId;
        this.posId = posId;
    }

    /** The rotation interval in seconds: there is only the one creative, so nothing rotates. */
    public void setRefresh(int seconds) {
    }

    public void setShowClose(boolean showClose) {
        setClosable(showClose);
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (noAd(appId, posId)) {
                listener.onNoAD(NO_AD);
                return;
            }
            received = true;
            exposed = false;
            listener.onADReceiv();
            checkExposure();
        });
    }

    private void checkExposure() {
        if (received && !exposed && isAttachedToWindow() && isShown()) {
            exposed = true;
            listener.onADExposure();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(this::checkExposure);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            handler.post(this::checkExposure);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = size.width >= 0 ? resolveSize(dp(size.width), widthMeasureSpec)
                : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? dp(320)
                : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(dp(size.height), heightMeasureSpec));
    }

    @Override
    protected void onBodyTap() {
        if (received) {
            listener.onADClicked();
        }
    }

    @Override
    protected void onCloseTap() {
        if (received) {
            setVisibility(GONE);
            listener.onADClosed();
        }
    }
}
