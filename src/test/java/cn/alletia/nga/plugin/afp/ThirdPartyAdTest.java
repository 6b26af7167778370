/*
 * Tests banner, insert and welcome loads served by the GDT seat, whose view is com.qq.e's
 * BannerView. It covers the seat serving alone and as the fallback when the SDK's own web plugin
 * fails. Each test first edits the server settings, then gets a fresh SDK from Runs.initedSdk.
 * screen() makes an Activity whose content view is the container that banner and welcome loads
 * use. release() uninits only if the test got far enough to create the SDK.
 */
package cn.alletia.nga.plugin.afp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import adserver.AdServer;
import cn.alletia.nga.Runs;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.plugin.Ads;
import cn.alletia.nga.plugin.tit.Page;
import cn.alletia.nga.plugin.tit.banner.BannerAdView;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

import com.qq.e.ads.banner.BannerView;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAdTest {
  /**
   * Stays null until a test inits, which is why release() checks it.
   */
  private AdSdkImpl sdk;
  private Activity activity;
  private FrameLayout container;

  @Before
  public void screen() {
    activity = Ads.activity();
    container = new FrameLayout(activity);
    // The container is attached to the window, so views placed in it are part of the screen.
    activity.setContentView(container);
  }

  @After
  public void release() {
    if (sdk != null) {
      Runs.release(sdk);
    }
  }

  private Ads banner() {
    Ads banner = new Ads();
    // Banner placement "2000000001" in the container, for app "1000000001".
    NGABannerProperties properties = new NGABannerProperties(activity, "1000000001", "2000000001", container);
    properties.setListener(banner);
    sdk.loadAd(properties);
    return banner;
  }

  private Ads welcome() {
    Ads welcome = new Ads();
    NGAWelcomeProperties properties =
        new NGAWelcomeProperties(activity, "1000000001", "2000000003", container, new TextView(activity));
    properties.setListener(welcome);
    sdk.loadAd(properties);
    // A welcome load is expected to show and tick without a "ready", so the wait is for the first
    // tick.
    Runs.await("welcome first tick", () -> welcome.has("tick") || welcome.has("error"));
    return welcome;
  }

  @Test
  public void aGdtSeatAloneServesBannerInsertAndWelcome() throws Exception {
    // Empty seatbids leaves the GDT seat as the answer's only choice.
    Runs.server().settings().getJSONObject("loadAd").put("seatbids", new JSONObject());
    sdk = Runs.initedSdk();
    Ads banner = banner();
    Runs.await("banner ready", () -> banner.has("ready"));
    BannerView view = Ads.find(container, BannerView.class);
    // The banner view stays hidden until showAd.
    assertEquals(View.GONE, view.getVisibility());
    banner.controller.showAd();
    Runs.await("banner shown", () -> banner.has("show"));
    // The click on the GDT view reaches the caller as "click".
    view.performClick();
    banner.controller.closeAd();
    Runs.await("banner closed", () -> banner.has("close"));
    assertEquals("[request, ready, show, click, close]", banner.calls.toString());

    Ads insert = new Ads();
    NGAInsertProperties properties = new NGAInsertProperties(activity, "1000000001", "2000000002");
    properties.setListener(insert);
    sdk.loadAd(properties);
    Runs.await("insert ready", () -> insert.has("ready"));
    insert.controller.showAd();
    Runs.await("insert shown", () -> insert.has("show"));
    insert.controller.closeAd();
    Runs.await("insert closed", () -> insert.has("close"));
    assertEquals("[request, ready, show, close]", insert.calls.toString());

    Ads welcome = welcome();
    // Five one-second steps on the looper clock give one tick each, from 5000 down to 1000, and
    // then close.
    for (int i = 0; i < 5; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
    Runs.await("welcome closed", () -> welcome.has("close"));
    assertEquals("[request, show, tick 5000, tick 4000, tick 3000, tick 2000, tick 1000, close]",
        welcome.calls.toString());
  }

  @Test
  public void aFailingDspSeatFallsBackToTheGdtSeat() throws Exception {
    AdServer server = Runs.server();
    // Adds the own "web" seat under key "5"; the welcome below still ends showing.
    server.settings().getJSONObject("loadAd").getJSONObject("seatbids").put("5", new JSONArray().put("web"));
    sdk = Runs.initedSdk();
    // the own plugin has no welcome ad
    assertEquals("[request, show, tick 5000]", welcome().calls.toString());

    // the own banner's page fails to load
    Ads banner = banner();
    // The own plugin's banner view appears first, before any fallback.
    Runs.await("own banner", () -> Ads.find(container, BannerAdView.class) != null);
    // Reads the private contentView field to reach the page's WebView.
    Field page = BannerAdView.class.getDeclaredField("contentView");
    page.setAccessible(true);
    // Sends the page's load-failure event, as the page's script would.
    Page.call((WebView) page.get(Ads.find(container, BannerAdView.class)), "adEvent",
        new JSONObject().put("type", "AdLoadFail").put("data", new JSONObject().put("code", 7).put("msg", "no fill")));
    Runs.await("gdt banner ready", () -> banner.has("ready") || banner.has("error"));
    // Only "request, ready": the failure of the own seat never reaches the caller.
    assertEquals("[request, ready]", banner.calls.toString());
    assertNotNull(Ads.find(container, BannerView.class));
    // Two load requests, one for the welcome and one for the banner; the fallback asked the server
    // for nothing more.
    assertEquals(2, server.received("sdk.ad.load").size());
  }
}
