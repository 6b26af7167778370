/*
 * Robolectric tests for an interstitial ad whose page runs in a WebView hosted by a dialog
 * overlay. The show helper loads the ad through the SDK and replays the page's load, ready and
 * show events through Page. It waits for the listener's controller, calls showAd, and checks that
 * the newest dialog holds the web view and that the page was told it is shown. Each test then
 * closes the overlay a different way (the page's AdClose event, the app's closeAd, or the back
 * key) and checks the listener's calls, the close tracking request and the overlay.
 */
package cn.alletia.nga.plugin.tit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import adserver.AdServer;
import cn.alletia.nga.Runs;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.plugin.Ads;
import cn.alletia.nga.properties.NGAInsertProperties;

/**
 * SeenWebView records every web view that loads a URL, which is how show finds the ad's web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.SeenWebView.class)
public class InterstitialAdTest {
  /**
   * Set by show, which every test calls first, and released after each test.
   */
  private AdSdkImpl sdk;
  private final Ads ads = new Ads();
  private Activity activity;
  private AdServer server;
  private WebView web;

  @After
  public void release() {
    Runs.release(sdk);
  }

  /** Loads, plays the page's ready and shows: the overlay that shows. */
  private Dialog show() throws Exception {
    server = Runs.server();
    sdk = Runs.initedSdk();
    // Counting the seen web views before loading lets Page.next return the one this load creates
    // rather than an earlier one.
    int before = Page.seen();
    activity = Ads.activity();
    NGAInsertProperties props = new NGAInsertProperties(activity, "1000000001", "3000000002");
    props.setListener(ads);
    sdk.loadAd(props);
    web = Page.next(before);
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&type=6&pid=1&hasClose=1"));
    // The page reports a successful load and then readiness, in that order, as its script would.
    Page.event(web, "AdLoadSucc", "imp-web-1");
    Page.event(web, "AdReady", "imp-web-1");
    // The controller reaches the listener only after AdReady and may arrive later, so it is polled
    // for.
    Runs.await("ready", () -> ads.controller != null);
    ads.controller.showAd();
    Dialog overlay = ShadowDialog.getLatestDialog();
    assertTrue(overlay.isShowing());
    // The dialog's decor view being the web view's root shows the web view sits inside that
    // overlay.
    assertSame(overlay.getWindow().getDecorView(), web.getRootView());
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("'onWebViewShown'"));
    // AdShow makes "show" the third listener call, which assertClosed expects.
    Page.event(web, "AdShow", "imp-web-1");
    return overlay;
  }

  @Test
  public void interstitialShowsItsOverlayAndThePagesCloseClosesIt() throws Exception {
    Dialog overlay = show();
    Page.event(web, "AdClose", "imp-web-1");
    assertClosed(overlay);
  }

  /** The app's closeAd closes as the page's close does: listener, close tracking, overlay gone. */
  @Test
  public void appsCloseAdTellsTheListenerAndTracksTheClose() throws Exception {
    Dialog overlay = show();
    ads.controller.closeAd();
    assertClosed(overlay);
  }

  /** The listener heard the close, the close tracking URL was hit, the overlay is gone. */
  private void assertClosed(Dialog overlay) throws Exception {
    Runs.await("close tracking", () -> server.received("/track/close").size() == 1);
    // Settling after the close request lets any further callback run, so the exact list below also
    // catches a repeated close.
    Runs.settle();
    assertFalse(overlay.isShowing());
    assertEquals(Arrays.asList("request", "ready", "show", "close"), ads.calls);
  }

  /** The back key closes as the page's close does; the activity gets back the orientation it had. */
  @Test
  public void backKeyClosesAndTheOrientationComesBack() throws Exception {
    Dialog overlay = show();
    // While the ad shows, the activity is held in portrait.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    overlay.onBackPressed();
    Runs.await("close", () -> ads.has("close"));
    assertFalse(overlay.isShowing());
    // UNSPECIFIED is what the fresh activity requested before the ad changed it.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
  }
}
