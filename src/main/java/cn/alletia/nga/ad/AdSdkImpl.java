/*
 * Entry point for the ad SDK: it prepares the library context, hands initialization to the
 * SdkManager singleton, and on each ad load runs initialize again with a LoadAdOnInitCallback, so
 * the request proceeds only after the SDK reports success. The throttling state kept here is read
 * and updated by that callback.
 */
package cn.alletia.nga.ad;

import android.app.Application;
import android.text.TextUtils;

import cn.ninegame.library.app.LibraryContext;
import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.NGASDK;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.util.CipherUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 联盟广告SDK实现
 */
public class AdSdkImpl implements NGASDK {

  static Logger LOG = Logger.getLogger(AdSdkImpl.class.getName());
  private Application application;
  private boolean debugMode = false;
  /**
   * Reported by LoadAdOnInitCallback when a load of the same ad type comes within the configured
   * gap; lastRequestTimes holds the last accepted time per type in a synchronized Hashtable.
   */
  int errorCode = 10005;
  String errorMessage = "load too frequently";
  Map<AdInfo.AdType, Long> lastRequestTimes = new Hashtable<>();

  @Override
  public void setDebugMode(final boolean debug) {
    this.debugMode = debug;
    // Turning debug off only clears the flag; log levels raised earlier stay at TRACE.
    if (debugMode) {
      final Map<String, String> config = new HashMap<>();
      config.put("cn.ninegame.library", "TRACE");
      config.put("cn.alletia.nga", "TRACE");
      Logger.setLevels(config);

      // LOG is fetched again so this class uses a logger obtained after the levels changed.
      LOG = Logger.getLogger(AdSdkImpl.class.getName());
    }
  }

  @Override
  public boolean isDebugMode() {
    return this.debugMode;
  }

  @Override
  public void init(Application application, String appId, final InitCallback callback) {
    this.application = application;
    LibraryContext.init(application);
    boolean isMainProcess = CipherUtil.isMainProcess(application.getApplicationContext());
    // Outside the main process init returns without calling the callback at all.
    if (!isMainProcess) {
      LOG.error("isMainProcess is false, init failed.");
      return;
    }
    SdkManager.getInstance().initialize(this.application, appId, callback);
  }

  @Override
  public void uninit() {
    // After this, loadAd passes a null application to initialize, which fails and reaches the
    // listener as error 10001.
    application = null;
    LibraryContext.release();
    SdkManager.getInstance().release();
  }

  @Override
  public <T extends NGAProperties> void loadAd(final T properties) {
    if (properties.getActivity() == null
        || TextUtils.isEmpty(properties.getAppId())
        || TextUtils.isEmpty(properties.getPositionId())) {
      properties.getListener().onErrorAd(10004, "parameter error");
      return;
    }
    // Runs on every load: if the SDK is already running the callback fires at once, otherwise the
    // load waits for initialization to finish.
    SdkManager.getInstance().initialize(this.application, properties.getAppId(), new LoadAdOnInitCallback(this, properties));
  }
}
