/*
 * Callbacks for one ad's course from request to close, or to an error code and message.
 */
package cn.alletia.nga.properties;

public interface NGAdListener {
  void onRequestAd();

  <T extends NGAdController> void onReadyAd(T adController);

  void onShowAd();

  void onClickAd();

  void onCloseAd();

  void onErrorAd(int code, String msg);
}
