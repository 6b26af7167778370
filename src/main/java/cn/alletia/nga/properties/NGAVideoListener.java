/*
 * Listener for video ads. It adds a completion callback.
 */
package cn.alletia.nga.properties;

public interface NGAVideoListener extends NGAdListener {
  void onCompletedAd();
}
