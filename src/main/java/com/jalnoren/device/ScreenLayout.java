/*
 * Computes the size of a fitted drawing area and the margin that centres it, once, in the
 * constructor, from a ScreenInfo. Crop mode fits a fixed 16:9 portrait box and can only set a top
 * margin. Otherwise the target ratio comes from the SCREEN_RESOLUTION metadata, and fitWidth is
 * laid along the screen's long side. stretchMode is only stored and does not affect any computed
 * value. The setters change single fields without recomputing.
 */
package com.jalnoren.device;

import com.jalnoren.app.App;

/**
 * 适配方案,计算裁剪模式以及分辨率模式情况下的绘制偏移
 */
public class ScreenLayout {
    private boolean cropMode = false;
    private boolean stretchMode = false;

    private int fitWidth;
    private int fitHeight;

    private int sideMargin;
    private int topMargin;

    public ScreenLayout(ScreenInfo screenInfo, boolean cropMode, boolean stretchMode) {
        this.cropMode = cropMode;
        this.stretchMode = stretchMode;
        if (cropMode) {
            computeCrop(screenInfo);
        } else {
            computeByResolution(screenInfo);
        }
    }

    /**
     * 裁剪模式,固定使用1.7777778的比例计算
     */
    private void computeCrop(ScreenInfo screenInfo) {
        // Example: 1080×2340 gives 2.167 > 1.7777778, so fitHeight = (int)(1080×1.7777778) = 1920
        // and topMargin = (2340−1920)>>1 = 210. A ratio at or below 1.7777778 uses the full screen
        // with zero margins.
        float rawRatio = 1.0f * screenInfo.getScreenHeight() / screenInfo.getScreenWidth();
        if (rawRatio > 1.7777778F) {
            // 太窄,使用屏幕宽度,计算顶部偏移
            fitWidth = screenInfo.getScreenWidth();
            fitHeight = (int) (fitWidth * 1.7777778F);
            topMargin = (screenInfo.getScreenHeight() - fitHeight) >> 1;
        } else {
            // 使用全屏
            fitWidth = screenInfo.getScreenWidth();
            fitHeight = screenInfo.getScreenHeight();
        }
    }

    /**
     * 根据配置文件中的分辨率计算适配分辨率,计算位移
     */
    private void computeByResolution(ScreenInfo screenInfo) {
        float rawRatio = 1.0f * screenInfo.getScreenHeight() / screenInfo.getScreenWidth();
        // The entry must read W*H with integer parts, such as 960*540. A value with fewer than two
        // parts, or a non-numeric part, throws out of the constructor.
        String[] values = App.getInstance().metaData
                .getString("SCREEN_RESOLUTION").split("\\*");
        int resolutionWidth = Integer.parseInt(values[0].trim());
        int resolutionHeight = Integer.parseInt(values[1].trim());
        // This is width over height of the configured resolution, while rawRatio is screen height
        // over width, so both compare the long side to the short side when the resolution is
        // landscape.
        float fitRatio = 1.0f * resolutionWidth / resolutionHeight;

        // Only a height of exactly 540 takes this branch. In both branches fitWidth is measured
        // along the screen height.
        boolean landscapeResolution = resolutionHeight == 540;
        if (landscapeResolution) {
            //横屏分辨率
            if (fitRatio < rawRatio) {
                //按屏幕宽度计算,两侧留出空白
                this.fitHeight = screenInfo.getScreenWidth();
                // Example: 960*540 on 1080×2340 gives 1.778 < 2.167, so fitHeight = 1080, fitWidth
                // = (int)(1080×1.7777778) = 1920 and sideMargin = (2340−1920)>>1 = 210. A ratio at
                // or above rawRatio takes the full screen instead.
                this.fitWidth = (int) (this.fitHeight * fitRatio);
                sideMargin = (screenInfo.getScreenHeight() - this.fitWidth) >> 1;
            } else {
                //采用全屏
                this.fitWidth = screenInfo.getScreenHeight();
                this.fitHeight = screenInfo.getScreenWidth();
            }
        } else {
            // The full-screen case needs exact float equality; a near match falls into one of the
            // margin branches below.
            if (fitRatio == rawRatio) {
                //完全相等,使用全屏
                this.fitWidth = screenInfo.getScreenHeight();
                this.fitHeight = screenInfo.getScreenWidth();
            } else if (fitRatio > rawRatio) {
                //宽屏,优先填满高
                this.fitWidth = screenInfo.getScreenHeight();
                // Example: ratio 2.4 on 1080×2340 gives fitHeight = (int)(2340/2.4) = 975 and
                // topMargin = (1080−975)>>1 = 52.
                this.fitHeight = (int) (this.fitWidth / fitRatio);
                topMargin = (screenInfo.getScreenWidth() - this.fitHeight) >> 1;
            } else {
                //长屏,优先填满宽
                this.fitHeight = screenInfo.getScreenWidth();
                this.fitWidth = (int) (this.fitHeight * fitRatio);
                sideMargin = (screenInfo.getScreenHeight() - this.fitWidth) >> 1;
            }
        }
    }

    public boolean isCropMode() {
        return cropMode;
    }

    public void setCropMode(boolean cropMode) {
        this.cropMode = cropMode;
    }

    public boolean isStretchMode() {
        return stretchMode;
    }

    public void setStretchMode(boolean stretchMode) {
        this.stretchMode = stretchMode;
    }

    public int getFitWidth() {
        return fitWidth;
    }

    public void setFitWidth(int fitWidth) {
        this.fitWidth = fitWidth;
    }

    public int getFitHeight() {
        return fitHeight;
    }

    public void setFitHeight(int fitHeight) {
        this.fitHeight = fitHeight;
    }

    public int getSideMargin() {
        return sideMargin;
    }

    public void setSideMargin(int sideMargin) {
        this.sideMargin = sideMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }
}
