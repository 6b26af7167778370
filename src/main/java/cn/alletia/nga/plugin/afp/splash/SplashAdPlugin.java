/*
 * Starts a splash ad by building the com.qq.e SDK's SplashAD. It uses the activity, container and
 * skip view from the welcome properties, and the app and position ids from the AdInfo attached to
 * them. SDK callbacks go to a SplashEventListener bound to the same properties.
 */
package cn.alletia.nga.plugin.afp.splash;

import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.plugin.splash.BaseSplashPlugin;
import cn.alletia.nga.properties.NGAWelcomeProperties;

import com.qq.e.ads.splash.SplashAD;

import java.util.UUID;

/**
 * 通过@link{showSplashAd}方法里实例化广点通sdk的SplashAD陪你实现开机广告的显示，
 */
public final class SplashAdPlugin extends BaseSplashPlugin {

    public final void showSplashAd(NGAWelcomeProperties welcomeProperties) {
        SplashEventListener splashEventListener = new SplashEventListener(this, welcomeProperties);
        //使用广点通SDK的SplashAD显示开机图
        SplashAD splashAD = new SplashAD(
                welcomeProperties.getActivity(),
                welcomeProperties.getContainer(),
                welcomeProperties.getSkipView(),
                AdInfo.fromProperties(welcomeProperties).getAppId(),
                AdInfo.fromProperties(welcomeProperties).getPosId(),
                splashEventListener, 0);
        // A new random UUID becomes the impression id on the AdInfo for this showing; it is set
        // only after the SplashAD has been constructed.
        AdInfo.fromProperties(welcomeProperties).setImpId(UUID.randomUUID().toString());
    }

}
