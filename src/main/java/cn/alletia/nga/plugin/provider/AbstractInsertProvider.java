package cn.alletia.nga.plugin.provider;

import cn.alletia.nga.properties.NGAInsertProperties;

/**
 * Base of the interstitial providers.
 */
public abstract class AbstractInsertProvider {

	/**
	 * Does nothing; a subclass that does not override it loads nothing.
	 */
	public void loadAd(NGAInsertProperties properties) {
	}
}
