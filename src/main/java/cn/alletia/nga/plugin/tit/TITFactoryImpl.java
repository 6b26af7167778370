/*
 * An eagerly created singleton factory for the SDK's own ad platform. Each generate call builds a
 * fresh plugin or session object and hands it the properties, so the factory itself holds no ad
 * state. init does nothing. generateWelcome always throws, which, as AdFactory describes, makes
 * the loader move on to the next platform.
 */
package cn.alletia.nga.plugin.tit;

import android.app.Application;

import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.plugin.tit.banner.BannerPlugin;
import cn.alletia.nga.plugin.tit.interstitial.InterstitialPlugin;
import cn.alletia.nga.plugin.tit.preload.VideoAdSession;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

/**
 * The SDK's own ads: web banner, web interstitial and video. It has no welcome ad.
 */
public final class TITFactoryImpl implements AdFactory {
    private static final TITFactoryImpl INSTANCE = new TITFactoryImpl();

    private TITFactoryImpl() {
    }

    public static TITFactoryImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Application application) {
    }

    @Override
    public void generateBanner(NGABannerProperties properties) {
        new BannerPlugin().showBanner(properties);
    }

    @Override
    public void generateWelcome(NGAWelcomeProperties properties) {
        // PluginType maps both DSP and TIT to this factory, so a welcome request under either name
        // ends in this throw.
        throw new UnsupportedOperationException("no welcome ad");
    }

    @Override
    public void generateInsert(NGAInsertProperties properties) {
        new InterstitialPlugin().loadAd(properties);
    }

    @Override
    public void generateVideo(NGAVideoProperties properties) {
        new VideoAdSession().start(properties);
    }
}
