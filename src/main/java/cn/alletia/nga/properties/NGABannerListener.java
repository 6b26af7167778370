/*
 * Listener type for banner ads. It adds nothing to NGAdListener.
 */
package cn.alletia.nga.properties;

public interface NGABannerListener extends NGAdListener {
}
