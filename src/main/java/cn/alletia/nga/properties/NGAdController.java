/*
 * Two no-argument commands, showAd and closeAd; NGAdListener.onReadyAd hands over an
 * implementation.
 */
package cn.alletia.nga.properties;

public interface NGAdController {
  void showAd();

  void closeAd();
}
