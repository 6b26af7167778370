/*
 * Controller for interstitial ads. It adds cancelAd to NGAdController.
 */
package cn.alletia.nga.properties;

public interface NGAInsertController extends NGAdController {
  void cancelAd();
}
