/*
 * Plays a video ad full screen inside a proxy activity and reports its lifecycle as AdEvents.
 * onCreate reads the extras set by VideoAdController.showAd and picks the chosen seat bid's first
 * video. If the network allows it, onCreate starts playback and hands the content and template URL
 * to TemplateLoadTask. Player callbacks, lifecycle callbacks and the back key all go through
 * fireAdEvent and onAdEvent. These attach the current playback position and post each event on the
 * message bus under code 15, with videoId in arg1. When playback completes, the web view replaces
 * the video; if there is no web view, the ad closes.
 */
package cn.alletia.nga.plugin.tit.preload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ninegame.library.env.AppEnv;
import cn.ninegame.library.util.log.Logger;
import cn.ninegame.library.task.TaskExecutor;
import cn.ninegame.library.task.base.TaskPriority;
import cn.ninegame.library.util.NetworkUtil;
import cn.alletia.nga.activity.ProxyActivityDelegate;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.ad.WebSettingsProvider;
import cn.alletia.nga.message.MessageBus;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventListener;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.core.WebViewHost;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeProvider;
import cn.alletia.nga.plugin.tit.download.ApkInstaller;
import cn.alletia.nga.plugin.tit.widget.VideoAdLayout;

import com.uc.apollo.media.MediaPlayer;
import com.uc.apollo.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频广告页面
 */
public class VideoAdActivity extends ProxyActivityDelegate implements MediaPlayer.OnCompletionListener
                                                , MediaPlayer.OnErrorListener
                                                , MediaPlayer.OnPreparedListener
                                                , VideoView.OnInfoListener
                                                , AdEventListener {

    static final Logger log = Logger.getLogger(VideoAdActivity.class.getName());

    private VideoAdLayout layout;

    /**
     * Read from the intent in onCreate. It is used to look up the session's properties and goes
     * into arg1 of every posted message.
     */
    int videoId;                                            // VideoSession的id

    AdWebView webView;                                      // 视频结束置前的HTML容器
    /**
     * Created by createWebView. ClickUrlCallback passes it to JSBridgeProvider.openWindow.
     */
    WebViewHost webViewFactory;
    VideoView videoView;                                    // Video容器
    /**
     * Set from the chosen video's clickUrl. VideoClickListener resolves its content type on each
     * click.
     */
    String clickUrl;
    TextView titleView;
    private View bufferingView;                             // 缓冲提示View

    /**
     * Filled in onCreate. ProgressTask removes entries as it reports them, so each offset fires
     * once.
     */
    List<Float> quartileOffsets = new ArrayList<>();        // 视频四分位位置
    List<Float> percentOffsets = new ArrayList<>();         // 视频百分比位置
    List<Float> timeOffsets = new ArrayList<>();            // 视频时间位置
    private boolean wasPlaying = false;                     // 暂停前是否处于播放状态

    // 创建视频结束后展示的HTML容器并加载模板
    static WebView createWebView(VideoAdActivity activity, String content, String templateUrl) {
        activity.webViewFactory = new WebViewHost(activity.getActivity());
        activity.webViewFactory.setListener(activity);
        activity.webViewFactory.setWebViewClient(WebSettingsProvider.getInstance().getWebViewClient());
        activity.webViewFactory.setWebChromeClient(WebSettingsProvider.getInstance().getWebChromeClient());
        // The web view is stored on the activity here; until then it is null, and completion
        // closes the ad instead of showing a page.
        activity.webView = activity.webViewFactory.createWebView();
        // The video fills its container.
        activity.videoView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.webView.loadUrl(templateUrl);
        // Properties are looked up by videoId, so onCreate must have set videoId before this runs.
        activity.webView.setProperties(VideoAdSession.getProperties(activity.videoId));
        activity.webView.setAdData(content);
        return activity.webView;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setWindowStyle(0);

        VideoPreloader.initSdk();

        layout = new VideoAdLayout(getActivity());
        setContentView(layout);

        videoView = new VideoView(getActivity());
        layout.getVideoContainer().addView(videoView);

        titleView = layout.getTitleView();
        bufferingView = layout.getBufferingView();

        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);

        // Tapping the video area reports a click and resolves clickUrl.
        layout.getVideoContainer().setOnClickListener(new VideoClickListener(this));

        try {
            Bundle videoParams = getIntent().getExtras();
            videoId = videoParams.getInt("videoId");
            // The quartiles are always 0.25, 0.5 and 0.75. Percent and time offsets come from the
            // intent and may be absent, which gives empty lists.
            quartileOffsets.addAll(Arrays.asList(0.25F, 0.50F, 0.75F));
            percentOffsets.addAll(toFloatList(videoParams.getFloatArray("percentOffsets")));
            timeOffsets.addAll(toFloatList(videoParams.getFloatArray("timeOffsets")));

            String errorMsg;
            String content = videoParams.getString("content");
            JSONObject contentObject = new JSONObject(content);
            JSONObject dataObject = contentObject.getJSONObject("data");
            JSONArray seatBids = dataObject.getJSONArray("seatbids");
            // Only the seat bid the loader chose and its first video are used. An empty array or a
            // missing key throws JSONException, which ends the activity with 13000.
            JSONObject bidJson = (JSONObject) seatBids.get(AdInfo.fromProperties(VideoAdSession.getProperties(videoId)).getIndex());

            JSONArray videos = bidJson.getJSONArray("videos");

            // Only the bid's first video is played. Because optString is used, a missing url or
            // clickUrl becomes an empty string rather than throwing.
            JSONObject videodata = (JSONObject) videos.get(0);

            String videoUrl = videodata.optString("url");
            clickUrl = videodata.optString("clickUrl");

            String mTemplateUrl = videoParams.getString("templateUrl");
            log.debug("mTemplateUrl", mTemplateUrl);

            videoView.setVideoPath(videoUrl);
            // Playback, the AdVideoPlay event and template loading all depend on this check. On a
            // disallowed network, the activity ends with code 13002 and the network type's name in
            // the message.
            if (VideoNetConfig.isAllowedOnNetwork()) {
                videoView.start();
                fireAdEvent(AdEventType.AdVideoPlay);
                TaskExecutor.execute(new TemplateLoadTask(this, content, mTemplateUrl));
            } else {
                AppEnv.getInstance();
                errorMsg = String.format("Not Support %s Network, Show Video Ad Error",
                    NetworkUtil.getNetworkType(AppEnv.getContext()).getName());
                log.warn(errorMsg);
                abortWithError(13002, errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            abortWithError(13000, "video ad data is invalidate");
        }
    }


    /**
     * A null array gives an empty list, so an absent offset extra produces no events.
     */
    private static List<Float> toFloatList(float[] floatArray) {

        List<Float> floatList;
        if (floatArray == null) {
            floatList = new ArrayList<>();
        } else {
            floatList = new ArrayList<>(floatArray.length);
            for (float f : floatArray) {
                floatList.add(f);
            }
        }
        return floatList;
    }

    /**
     * Emits AdVideoResume when the video is playing or was paused by onPause. The flag is cleared
     * after restarting, so a later resume with no pause in between emits nothing.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (videoView.isPlaying() || wasPlaying) {
            if (wasPlaying) {
                videoView.start();
                wasPlaying = false;
            }
            AdEvent event = new AdEvent(AdEventType.AdVideoResume);
            event.putExtras(buildPlaybackParams());
            onAdEvent(event);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only a playing video is paused and flagged for restart. The pause event is built before
        // pausing, so it carries the position at that moment.
        if (videoView.isPlaying()) {
            AdEvent event = new AdEvent(AdEventType.AdVideoPause);
            event.putExtras(buildPlaybackParams());
            onAdEvent(event);
            videoView.pause();
            wasPlaying = true;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer, int duration, int width, int height) {
        log.debug("MediaPlayer.onPreparedListener.onPrepared()  i:%s  i1:%s  i2:%s", duration, width, height);
        fireAdEvent(AdEventType.AdVideoPlaySucc);
        // Progress polling starts only once the player is prepared, by posting
        // PlaybackProgressRunnable to the view's queue.
        videoView.post(new PlaybackProgressRunnable(this));
    }


    /**
     * 视频播放状态参数
     *
     * @return Map
     */
    private Map<String, String> buildPlaybackParams() {
        int currentPosition = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // second is the position rounded to whole seconds: 4499 ms gives 4, and 4500 ms gives 5.
        int second = Math.round(currentPosition / 1000f);
        Map<String, String> params = new HashMap<>();
        params.put("currentPosition", String.valueOf(currentPosition));
        params.put("duration", String.valueOf(duration));
        // percent is a fraction, not a percentage: 15000 of 30000 ms gives 0.5. A zero duration
        // gives NaN or Infinity from float division.
        params.put("percent", String.valueOf(currentPosition / (float) duration));
        params.put("second", String.valueOf(second));
        params.put("offset_type", "normal");
        return params;
    }

    /**
     * 上报视频播放进度
     **/

    final void reportProgress() {
        // The snapshot is read back from the string map, so ProgressTask compares offsets against
        // exactly the values it puts in its events.
        Map<String, String> params = buildPlaybackParams();
        float percent = Float.valueOf(params.get("percent"));
        float second = Float.valueOf(params.get("second"));

        TaskExecutor.execute(new ProgressTask(this, TaskPriority.NORMAL, percent, params, second));
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        log.debug("VideoView.OnInfoListener.onInfo() what:%s extra:%s", what, extra);
        // Info codes 702 and 3 hide the buffering view; every other code shows it.
        if (what == 702 || what == 3) {
            bufferingView.setVisibility(View.GONE);
        } else {
            bufferingView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        log.debug("MediaPlayer.onCompletionListener.onCompletion()");
        // The layout is cleared first so that the web view, if there is one, fills the whole
        // layout.
        layout.removeAllViews();
        // A final progress pass is queued so that offsets reached near the end are still reported.
        reportProgress();
        fireAdEvent(AdEventType.AdVideoPlayComplete);
        boolean show = false;
        if (webView != null) {
            layout.addView(webView);
            JSBridgeProvider.callbackByEvent(webView, "onWebViewShown", null);
            show = true;
        }
        // With no web view to show, the ad closes; onAdEvent handles AdClose by also finishing the
        // activity.
        if (!show) {
            fireAdEvent(AdEventType.AdClose);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // 视频播放错误
        String errorMsg;
        log.debug("MediaPlayer.onErrorListener.onError() " + what + "," + extra);
        errorMsg = "Play Video Ad Error " + extra;
        // A playback error reports AdVideoPlayFail, then AdLoadFail carrying the player's what
        // code and a message containing extra, and then ends the activity.
        fireAdEvent(AdEventType.AdVideoPlayFail);
        notifyLoadFailed(what, errorMsg);
        finish();
        return false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        if (videoView != null) {
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            videoView.stopPlayback();
            videoView.destroy();
            videoView = null;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back is swallowed while the video plays. Otherwise, a video at or past its duration
            // reports AdClose, which finishes the activity, and an unfinished one reports
            // AdVideoPlayCancel.
            if (videoView.isPlaying()) {
                return true;
            }
            if (videoView.getCurrentPosition() >= videoView.getDuration()) {
                fireAdEvent(AdEventType.AdClose);
            } else {
                fireAdEvent(AdEventType.AdVideoPlayCancel);
            }
        }
        return false;
    }

    void fireAdEvent(AdEventType type) {
        AdEvent event = new AdEvent(type);
        event.putExtras(buildPlaybackParams());
        onAdEvent(event);
    }

    @Override
    public final void onAdEvent(AdEvent event) {
        // Events that already carry playback extras get them refreshed with the current position;
        // other events are left as built.
        if (event.hasExtra("currentPosition")) {
            event.putExtras(buildPlaybackParams());
        }
        switch (event.getType()) {
            // AdClose is posted and then finishes the activity. AdLoadFail is rebuilt by
            // notifyLoadFailed with playback extras. AdReady is dropped, and every other type is
            // posted as is.
            case AdClose:
                postAdEvent(15, event);
                finish();
                break;
            case AdLoadFail:
                notifyLoadFailed(event.getCode(), event.getMessage());
                break;
            case AdReady:
                break;
            default:
                postAdEvent(15, event);
        }
    }

    private void abortWithError(int errorCode, String message) {
        notifyLoadFailed(errorCode, message);
        finish();
    }

    private void notifyLoadFailed(int sysErrorCode, String errorMsg) {
        // An empty or null message is replaced with a default, so every failure event carries
        // text.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "Receive Ad Failed";
        }
        AdEvent event = new AdEvent(AdEventType.AdLoadFail, sysErrorCode, errorMsg);
        event.putExtras(buildPlaybackParams());
        postAdEvent(15, event);
    }

    private void postAdEvent(int what, AdEvent event) {
        // Posts under code 15, the code VideoAdController.showAd registers the session's handler
        // for, with videoId in arg1 identifying the session.
        Message message = new Message();
        message.arg1 = videoId;
        message.what = 15;
        message.obj = event;
        MessageBus.getInstance().send(message);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes from ApkInstaller.FIRST_REQUEST_CODE upward go to the installer; lower
        // codes are ignored here.
        if (requestCode >= ApkInstaller.FIRST_REQUEST_CODE) {
            ApkInstaller.onInstallResult(requestCode, resultCode, data);
        }
    }
}
