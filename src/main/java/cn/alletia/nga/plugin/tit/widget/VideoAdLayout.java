package cn.alletia.nga.plugin.tit.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The video ad screen, built in code: a black video container filling the screen, a title bar
 * at the top and a buffering indicator in the centre (shown until the player reports rendering).
 */
public class VideoAdLayout extends FrameLayout {

    private final FrameLayout videoContainer;
    private final TextView titleView;
    private final ProgressBar bufferingView;

    public VideoAdLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);

        videoContainer = new FrameLayout(context);
        // Added first, so the title bar and buffering indicator are drawn over the video.
        addView(videoContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // Half-transparent black, so the video shows through behind the title.
        titleView.setBackgroundColor(0x80000000);
        titleView.setSingleLine(true);
        // 8 dp in pixels: at density 2.0 the padding is 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bufferingView = new ProgressBar(context);
        // Visible from the start; the caller hides it once the player renders.
        addView(bufferingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ViewGroup getVideoContainer() {
        return videoContainer;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ProgressBar getBufferingView() {
        return bufferingView;
    }
}
