// Part of the plain stand-in for the GDT ad SDK (com.qq.e; not the real SDK, which is not rebuilt here):
// the placeholder creative that every ad kind shows.
package com.qq.e.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

/**
 * One solid block with the word "AD", and an "X" in the top right corner when it can be closed. A tap
 * on the X calls {@link #onCloseTap()}, any other tap is a click ({@link #onBodyTap()}).
 */
public class AdPlaceholder extends View {

    /** The error code of onNoAD: the stand-in has no ad for an empty app or position id. */
    public static final int NO_AD = 404;

    private final int color;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean closable;

    public AdPlaceholder(Context context, int color) {
        super(context);
        this.color = color;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    /** True when there is no ad for these ids. */
    public static boolean noAd(String appId, String posId) {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId);
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
        invalidate();
    }

    protected int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private int closeSize() {
        return Math.min(getHeight(), dp(32));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(color);
        paint.setTextSize(Math.min(getHeight() / 2f, dp(48)));
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2f;
        canvas.drawText("AD", getWidth() / 2f, baseline, paint);
        if (closable) {
            int size = closeSize();
            paint.setTextSize(size * 0.7f);
            baseline = (size - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText("X", getWidth() - size / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (closable && event.getX() >= getWidth() - closeSize() && event.getY() <= closeSize()) {
                onCloseTap();
            } else {
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        onBodyTap();
        return true;
    }

    protected void onBodyTap() {
    }

    protected void onCloseTap() {
    }
}
