package cn.alletia.nga.plugin;

import android.app.Application;

import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

/**
 * One ad platform's plugin. Each generate call builds a new provider, which reports back through
 * the properties' listener; a throw makes the loader try the next platform.
 */
public interface AdFactory {
    /**
     * Receives the host Application; the TIT factory's init does nothing.
     */
    void init(Application application);

    void generateBanner(NGABannerProperties properties);

    /**
     * A factory without a welcome ad may throw here, which sends the loader to the next platform.
     */
    void generateWelcome(NGAWelcomeProperties properties);

    void generateInsert(NGAInsertProperties properties);

    void generateVideo(NGAVideoProperties properties);
}
