package cn.alletia.nga.plugin.splash;

/**
 * Base of the splash (welcome) plugins.
 */
public abstract class BaseSplashPlugin {
}
