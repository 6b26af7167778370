/*
 * Listener type for interstitial ads. It adds nothing to NGAdListener.
 */
package cn.alletia.nga.properties;

public interface NGAInsertListener extends NGAdListener {
}
