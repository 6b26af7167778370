/*
 * Acts as the single AdFactory instance that hands each ad kind to a new provider per call.
 * Banners go to BannerProvider.loadBanner, welcome ads to SplashAdPlugin.showSplashAd, and inserts
 * to InterstitialProvider.loadInsert. init does nothing, and a video request throws a
 * RuntimeException carrying "not_implemented".
 */
package cn.alletia.nga.plugin.afp;

import android.app.Application;

import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.plugin.afp.banner.BannerProvider;
import cn.alletia.nga.plugin.afp.feed.FeedProvider;
import cn.alletia.nga.plugin.afp.interstitial.InterstitialProvider;
import cn.alletia.nga.plugin.afp.splash.SplashAdPlugin;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

public class AFPFactoryImpl implements AdFactory {

	/**
	 * With a private constructor, getInstance's static object is the only instance.
	 */
	private AFPFactoryImpl() {
	}

	/**
	 * 实例
	 */
	private final static AdFactory factory = new AFPFactoryImpl();

	public static AdFactory getInstance() {
		return factory;
	}

	@Override
	public void init(Application application) {

	}

	@Override
	public void generateBanner(NGABannerProperties properties) {
		// A fresh provider per request means no provider state is shared between ads.
		new BannerProvider().loadBanner(properties);
	}

	@Override
	public void generateWelcome(NGAWelcomeProperties properties) {
		new SplashAdPlugin().showSplashAd(properties);
	}

	@Override
	public void generateInsert(NGAInsertProperties properties) {
		new InterstitialProvider().loadInsert(properties);
	}

	// only creates the provider; no feed ad is loaded
	public void generateFeed(NGAFeedProperties properties) {
		new FeedProvider();
	}

	@Override
	public void generateVideo(NGAVideoProperties properties) {
		// Callers must not request video from this factory, since it always throws.
		throw new RuntimeException("not_implemented");
	}

}
