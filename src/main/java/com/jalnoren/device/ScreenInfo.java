/*
 * Measures the display once and derives scale factors that fit a fixed 1080×1920 portrait design
 * onto it. readDisplayMetrics must run before computeScale, because the scale is computed from the
 * width and height it stores. Sizes are normalized to portrait, so width is always the short side.
 * The setters change only their own field and do not recompute the derived sizes.
 */
package com.jalnoren.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalnoren.util.ResourceHolder;

/**
 * 设备分辨率信息
 */
public class ScreenInfo {
    private float aspectRatio;
    private float density;
    private int screenWidth;
    private int screenHeight;
    private int scaledWidth;
    private int scaledHeight;
    private int offsetX;
    private int offsetY;
    private int viewWidth;
    private int viewHeight;
    private int viewMarginX;
    private int viewMarginY;
    private float scale;
    private float tripleScale;

    private static final int DESIGN_WIDTH = 1080;
    private static final int DESIGN_HEIGHT = 1920;

    public ScreenInfo(Context context) {
        readDisplayMetrics(context);
        computeScale();
    }

    /**
     * On Jelly Bean MR1 and later, the real display metrics include system bar areas. Older
     * versions fall back to getSize, with density taken from the app resources.
     */
    private void readDisplayMetrics(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getRealMetrics(dm);
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
            density = dm.density;
        } else {
            Point point = new Point();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getSize(point);
            screenHeight = point.y;
            screenWidth = point.x;
            density = ResourceHolder.getResources().getDisplayMetrics().density;
        }
        //调整成height>width
        if (screenHeight < screenWidth) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }
        // After the swap this ratio is at least 1, e.g. 2340/1080 ≈ 2.17.
        aspectRatio = 1.0f * screenHeight / screenWidth;
    }

    private void computeScale() {
        //参照设计尺寸缩放
        float scaleHeight = 1.0f * screenHeight / DESIGN_HEIGHT;
        float scaleWidth = 1.0f * screenWidth / DESIGN_WIDTH;
        // Taking the smaller factor makes the whole design fit. For example, 1080×2340 gives
        // min(2340/1920 = 1.219, 1080/1080 = 1.0) = 1.0, so scaledWidth is 1080 and scaledHeight
        // is 1920.
        scale = Math.min(scaleHeight, scaleWidth);
        tripleScale = 3 * scale;
        scaledWidth = (int) (DESIGN_WIDTH * scale);
        scaledHeight = (int) (DESIGN_HEIGHT * scale);
        // The scaled design is never larger than the screen, so both differences are non-negative
        // and >>1 halves them to centre it. For 1080×2340 at scale 1.0, offsetY = (2340−1920)>>1 =
        // 210 and offsetX = 0.
        offsetY = (screenHeight - scaledHeight) >> 1;
        offsetX = (screenWidth - scaledWidth) >> 1;

        // View size is the screen measured in design units. With scale 1.0 on 1080×2340 it is
        // 1080×2340, viewMarginY is (2340−1920)>>1 = 210 and viewMarginX is 0.
        viewHeight = (int) (screenHeight / scale);
        viewWidth = (int) (screenWidth / scale);
        viewMarginX = (viewWidth - DESIGN_WIDTH) >> 1;
        viewMarginY = (viewHeight - DESIGN_HEIGHT) >> 1;

    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewMarginX() {
        return viewMarginX;
    }

    public int getViewMarginY() {
        return viewMarginY;
    }

    public float getScale() {
        return scale;
    }

    public float getTripleScale() {
        return tripleScale;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
