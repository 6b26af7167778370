package cn.alletia.nga;

import android.app.Application;

import cn.alletia.nga.properties.NGAProperties;

/**
 * The ad SDK's public entry; {@code new cn.alletia.nga.ad.AdSdkImpl()} implements it.
 */
public interface NGASDK {

  void setDebugMode(boolean debug);

  boolean isDebugMode();

  /**
   * The callback reports the outcome; the example loads ads only after success is called.
   */
  void init(Application application, String appId, InitCallback callback);

  void uninit();

  <T extends NGAProperties> void loadAd(T properties);

  interface InitCallback {
    void success();

    void fail(Throwable e);
  }
}
