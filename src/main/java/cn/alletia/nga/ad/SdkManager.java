/*
 * Holds the SDK's runtime state in a lazily created singleton: app context, plugin manager, app
 * config, device info, ad core and app id. initialize moves status from UNINIT to INITING, builds
 * these objects, starts the AFP initializer and then the registered init chain with a wrapped
 * callback; release clears them and returns to UNINIT. Fields are volatile so getters on other
 * threads see values set inside the synchronized methods.
 */
package cn.alletia.nga.ad;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.NGASDK;
import cn.alletia.nga.core.AdCore;
import cn.alletia.nga.plugin.PluginType;
import cn.alletia.nga.startup.AfpInitializer;
import cn.alletia.nga.startup.CipherInitializer;
import cn.alletia.nga.startup.ConfigInitializer;
import cn.alletia.nga.startup.InitChain;
import cn.alletia.nga.startup.NewUserInitializer;
import cn.alletia.nga.startup.TitInitializer;

/**
 * sdk runtime config. 单例模式
 */
public class SdkManager {

  private static final Logger LOG = Logger.getLogger(SdkManager.class.getName());
  /**
   * Shared init chain; the constructor registers the config, cipher, TIT and new-user initializers
   * at positions 0 to 3 before any initialize runs.
   */
  private static InitChain registry;

  public static SdkManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * The holder class is loaded on the first getInstance call, so construction and registration
   * happen then.
   */
  static final class SingletonHolder {
    private static SdkManager INSTANCE = new SdkManager();
  }

  public enum SdkStatus {
    UNINIT,
    INITING,
    RUNNING
  }

  //app context.
  private volatile Context appContext;
  //plugin manager.
  private volatile PluginType pluginManager;
  //parsed app config.
  private volatile AppConfig appConfig;
  //device info.
  private volatile DeviceInfo deviceInfo;
  //ad core module.
  private volatile AdCore adCore;

  private volatile String appId;
  volatile SdkStatus status = SdkStatus.UNINIT;

  private SdkManager() {
    registry = InitChain.getInstance();
    InitChain.register(0, ConfigInitializer.getInstance());
    InitChain.register(1, CipherInitializer.getInstance());
    InitChain.register(2, TitInitializer.getInstance());
    InitChain.register(3, NewUserInitializer.getInstance());
  }

  public final AdCore getAdCore() {
    return adCore;
  }

  public synchronized final boolean initialize(Application application, String appId, NGASDK.InitCallback callback) {

    // The running path and the init chain get the wrapper; parameter and busy errors go straight
    // to the caller's callback.
    NGASDK.InitCallback wrappedCallback = new InitCallbackWrapper(this, callback);
    LOG.debug("sdkStatus:%s , isInitialized: %s", status, isRunning());
    if (application == null || TextUtils.isEmpty(appId)) {
      if (callback != null) {
        callback.fail(new IllegalArgumentException("parameter error."));
      }
      return false;
    }
    if (isRunning()) {
      wrappedCallback.success();
      return true;
    }
    // A second call while INITING fails at once instead of waiting; through LoadAdOnInitCallback
    // this shows up as error 10001.
    if (status != SdkStatus.UNINIT) {
      if (callback != null) {
        callback.fail(new RuntimeException("sdk is initializing ..."));
      }
      return false;
    }
    status = SdkStatus.INITING;
    Context appCtx = application.getApplicationContext();
    // appContext must be set before DeviceInfo is built, because its constructor reads it back
    // through getInstance for the permission check.
    this.appContext = appCtx;
    //init plugin manager.
    this.pluginManager = new PluginType();
    //init app config
    this.appConfig = new AppConfig(appId, appCtx);
    //init device info
    this.deviceInfo = new DeviceInfo(appCtx);
    this.adCore = new AdCore();
    this.appId = appId;
    LOG.debug("parameters initialized");
    AfpInitializer.getInstance().start(application, null);
    //init current sdk.
    registry.init(application, wrappedCallback);
    // true means initialization was started; the outcome arrives through the callback.
    return true;
  }

  public final synchronized void release() {
    this.appContext = null;
    this.pluginManager = null;
    this.appConfig = null;
    this.deviceInfo = null;
    this.adCore = null;
    this.appId = null;
    // registry is left as is, so a later initialize runs the same chain again.
    status = SdkStatus.UNINIT;
  }

  public final Context getAppContext() {
    return appContext;
  }

  public final PluginType getPluginManager() {
    return pluginManager;
  }

  public final AppConfig getAppConfig() {
    return appConfig;
  }

  public final DeviceInfo getDeviceInfo() {
    return deviceInfo;
  }

  public final String getAppId() {
    return this.appId;
  }

  public final boolean isRunning() {
    return status == SdkStatus.RUNNING;
  }
}
