/*
 * Controller for video ads, with cache check and destroy.
 */
package cn.alletia.nga.properties;

public interface NGAVideoController extends NGAdController {
  boolean hasCacheAd();

  void destroyAd();
}
