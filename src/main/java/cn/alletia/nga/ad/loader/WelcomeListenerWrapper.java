package cn.alletia.nga.ad.loader;

import cn.alletia.nga.properties.NGAWelcomeListener;

/**
 * Turns welcome plugin callbacks, ticks included, into bus messages for the owning loader.
 */
final class WelcomeListenerWrapper extends BannerListenerAdapter implements NGAWelcomeListener {
    /**
     * The welcome loader is its own processor here.
     */
    WelcomeListenerWrapper(WelcomeLoader processor) {
        super(processor);
    }

    @Override
    public final void onTimeTickAd(long millisUntilFinished) {
        // WelcomeTickTask needs a Long payload.
        processor.postResult(AdLoader.ACTION_WELCOME_TICK, 0, Long.valueOf(millisUntilFinished));
    }
}
