/*
 * Implements the app-facing controller for one VideoAdSession. showAd first checks that ad data is
 * queued and that the network allows video. It then copies the head of the shared toPreloadAds
 * queue into an intent, together with the session id, the template URL and the configured offsets.
 * Finally it points message code 15 at the session's handler and launches VideoAdActivity through
 * ProxyActivity. destroyAd only removes the session from the shared sessions map.
 */
package cn.alletia.nga.plugin.tit.preload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ninegame.library.system.SystemUtil;
import cn.ninegame.library.env.AppEnv;
import cn.ninegame.library.util.NetworkUtil;
import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.message.MessageBus;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.handler.ResponseHeader;

import java.util.List;

import org.json.JSONObject;

/**
 * 视频广告控制器,开发者通过本对象控制广告显隐
 */
final class VideoAdController implements NGAVideoController {

    private VideoAdSession manager;

    /**
     * 构造函数
     *
     * @param manager Video广告实例
     */
    VideoAdController(VideoAdSession manager) {
        this.manager = manager;
    }

    /**
     * 判断前贴的VIDEO内容类型广告是否缓存好
     * @return  true为准备好，可以直接调用showAd()
     */
    @Override
    public final boolean hasCacheAd() {
        // Delegates to VideoAdSession. showAd checks toPreloadAds on its own and fails with 13001
        // when that queue is empty.
        return VideoAdSession.hasPendingPreloads();
    }


    @Override
    public final void showAd() {

        // Both pre-checks report AdLoadFail with code 13001 through the session and launch
        // nothing.
        if (VideoAdSession.toPreloadAds.isEmpty()) {
            manager.dispatchLoadFail(13001, "No Video Ad Data");
            return;
        }

        if (!VideoNetConfig.isAllowedOnNetwork()) {
            AppEnv.getInstance();
            String message = String.format("Not Support %s Network, Show Video Ad Error",
                NetworkUtil.getNetworkType(AppEnv.getContext()).getName());
            manager.dispatchLoadFail(13001, message);
            return;
        }

        JSONObject adDataJson = null;
        try {
            // The head is taken and put back at the tail, so repeated showAd calls cycle through
            // the queued ads instead of using them up.
            adDataJson = VideoAdSession.toPreloadAds.take();
            VideoAdSession.toPreloadAds.offer(adDataJson);
        } catch (Exception ex) {
            VideoAdSession.LOG.error(ex);
        }

        // If taking fails, the error is logged and the call returns without any event or launch.
        if (adDataJson == null) {
            return;
        }
        manager.dispatchEvent(new AdEvent(AdEventType.AdShow));

        Bundle videoParams = new Bundle();
        videoParams.putInt("videoId", manager.sessionId);
        videoParams.putString("content", adDataJson.toString());
        videoParams.putString("templateUrl", VideoAdSession.buildPageUrl(manager));

        // Offsets come from the session's AdInfo. A missing list leaves its extra out, which
        // VideoAdActivity treats as no offsets.
        List<Float> offsetValueList = AdInfo.fromProperties(manager.properties).getOffsets("progress", "percent");
        if (offsetValueList != null) {
            videoParams.putFloatArray("percentOffsets", VideoAdSession.toFloatArray(offsetValueList));
        }
        offsetValueList = AdInfo.fromProperties(manager.properties).getOffsets("progress", "time");
        if (offsetValueList != null) {
            videoParams.putFloatArray("timeOffsets", VideoAdSession.toFloatArray(offsetValueList));
        }

        Activity activity = manager.properties.getActivity();
        Intent intent = new Intent(activity, ProxyActivity.class);
        // ProxyActivity hosts VideoAdActivity by class name, in landscape.
        intent.putExtra("packageName", "");
        intent.putExtra("className", VideoAdActivity.class.getName());
        intent.putExtra("screenOrientation", "landscape");
        intent.putExtra("followTopActivityFullScreen", true);
        intent.putExtras(videoParams);

        // Any earlier registration for code 15 is dropped before this session's handler is
        // registered, so the activity's events go to this session instead of a previous one.
        MessageBus.getInstance().unregister(15);
        ResponseHeader responseHeader = new ResponseHeader();
        responseHeader.setWhat(15);
        MessageBus.getInstance().register(manager.handler, responseHeader);
        SystemUtil.startActivity(activity, intent);
    }

    @Override
    public final void closeAd() {
        // Closing is not supported; the call only logs.
        VideoAdSession.LOG.info("视频广告不支持关闭");
    }

    @Override
    public final void destroyAd() {
        // This only removes the session from the map; an activity that is already running is not
        // touched.
        VideoAdSession.sessions.remove(manager.sessionId);
    }
}
