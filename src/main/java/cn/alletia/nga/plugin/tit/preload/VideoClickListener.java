/*
 * Handles taps on the video area. It reports AdVideoClick with playback extras, then resolves the
 * click URL's content type and leaves it to ClickUrlCallback to download or open the URL.
 */
package cn.alletia.nga.plugin.tit.preload;

import android.view.View;

import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.tit.download.FileInfoResolver;

final class VideoClickListener implements View.OnClickListener {

    final VideoAdActivity adActivity;

    VideoClickListener(VideoAdActivity activity) {
        adActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        adActivity.fireAdEvent(AdEventType.AdVideoClick);
        FileInfoResolver.resolveContentType(adActivity.clickUrl, new ClickUrlCallback(this));
    }
}
