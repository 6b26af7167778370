/*
 * A demo host screen for the SDK. onCreate fills the window with an empty FrameLayout, turns on
 * debug mode and starts SDK init. Only the success callback goes on to loadAd, so nothing is
 * requested when init fails. loadAd maps the chosen kind to one properties class, attaches a
 * single LogListener and hands the properties to the SDK. After that, the SDK's callbacks into
 * that listener decide when the ad is shown.
 */
package cn.alletia.nga.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeListener;
import cn.alletia.nga.properties.NGAWelcomeProperties;
import cn.alletia.nga.properties.NGAdController;

/**
 * The SDK's example: inits the SDK, then loads the ad kind named by the intent extra "kind"
 * (banner, insert, welcome or video; banner by default) and shows it once it is ready. Every
 * listener call is logged under the tag "NGAExample".
 */
public class ExampleActivity extends Activity {

  static final String TAG = "NGAExample";

  /**
   * The SDK is used only through the NGASDK interface. loadAd is reached only from the init
   * success callback, so it never runs before init has reported success.
   */
  private final NGASDK sdk = new AdSdkImpl();
  /**
   * Set in onCreate before init starts, and passed to the banner and welcome properties in loadAd,
   * so it must exist before any ad is requested.
   */
  private FrameLayout container;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    container = new FrameLayout(this);
    setContentView(container);

    String extra = getIntent().getStringExtra("kind");
    // A missing "kind" extra falls back to banner. Any unrecognised value also ends in the banner
    // branch of loadAd; for example "feed" produces a banner request.
    final String kind = extra != null ? extra : "banner";
    final String appId = "1000000001";
    final String positionId = "2000000001";
    sdk.setDebugMode(true);
    // The Application, not this activity, is what init receives.
    sdk.init(getApplication(), appId, new NGASDK.InitCallback() {
      @Override
      public void success() {
        Log.i(TAG, "init success");
        loadAd(kind, appId, positionId);
      }

      @Override
      public void fail(Throwable e) {
        // Failure is only logged: no ad is loaded and the container stays empty.
        Log.e(TAG, "init fail", e);
      }
    });
  }

  void loadAd(String kind, String appId, String positionId) {
    Log.i(TAG, "loadAd " + kind);
    // One listener object serves every kind, because LogListener implements all four listener
    // interfaces.
    LogListener listener = new LogListener();
    if ("insert".equals(kind)) {
      NGAInsertProperties properties = new NGAInsertProperties(this, appId, positionId);
      properties.setListener(listener);
      sdk.loadAd(properties);
    } else if ("welcome".equals(kind)) {
      // The skip view is a plain TextView built here and given to the welcome properties together
      // with the container; this file does not add it to any layout.
      TextView skip = new TextView(this);
      skip.setText("Skip");
      NGAWelcomeProperties properties = new NGAWelcomeProperties(this, appId, positionId, container, skip);
      properties.setListener(listener);
      sdk.loadAd(properties);
    } else if ("video".equals(kind)) {
      NGAVideoProperties properties = new NGAVideoProperties(this, appId, positionId);
      properties.setListener(listener);
      sdk.loadAd(properties);
    } else {
      NGABannerProperties properties = new NGABannerProperties(this, appId, positionId, container);
      properties.setListener(listener);
      sdk.loadAd(properties);
    }
  }

  /** Logs each call; a ready ad is shown at once (a video only once it is cached). */
  static final class LogListener
      implements NGABannerListener, NGAInsertListener, NGAVideoListener, NGAWelcomeListener {

    @Override
    public void onRequestAd() {
      Log.i(TAG, "onRequestAd");
    }

    @Override
    public <T extends NGAdController> void onReadyAd(T controller) {
      Log.i(TAG, "onReadyAd " + controller);
      // instanceof is false for null, so a null controller skips this branch, also fails the null
      // check below, and is only logged. A video controller is shown only when hasCacheAd is true;
      // otherwise nothing more happens to it here.
      if (controller instanceof NGAVideoController) {
        boolean cached = ((NGAVideoController) controller).hasCacheAd();
        Log.i(TAG, "hasCacheAd " + cached);
        if (cached) {
          controller.showAd();
        }
      } else if (controller != null) {
        controller.showAd();
      }
    }

    @Override
    public void onShowAd() {
      Log.i(TAG, "onShowAd");
    }

    @Override
    public void onClickAd() {
      Log.i(TAG, "onClickAd");
    }

    @Override
    public void onCloseAd() {
      Log.i(TAG, "onCloseAd");
    }

    @Override
    public void onErrorAd(int code, String msg) {
      Log.i(TAG, "onErrorAd " + code + " " + msg);
    }

    @Override
    public void onCompletedAd() {
      Log.i(TAG, "onCompletedAd");
    }

    @Override
    public void onTimeTickAd(long millisUntilFinished) {
      Log.i(TAG, "onTimeTickAd " + millisUntilFinished);
    }
  }
}
