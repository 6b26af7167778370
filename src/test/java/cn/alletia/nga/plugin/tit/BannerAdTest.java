/*
 * Tests the SDK's own web banner. A load puts a WebView, tracked through Page's shadow, into the
 * container, and events posted into that page drive ready, show, click and close. Impression and
 * click tracking go to the server. The page's script does not run here, so Page.event and
 * Page.call play its part. load() takes Page.seen() before loadAd so that Page.next returns the
 * WebView this load created.
 */
package cn.alletia.nga.plugin.tit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import adserver.AdServer;
import cn.alletia.nga.Runs;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.plugin.Ads;
import cn.alletia.nga.properties.NGABannerProperties;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.SeenWebView.class)
public class BannerAdTest {
  private AdSdkImpl sdk;
  /**
   * One recorder per test, since JUnit builds a new test object for each method.
   */
  private final Ads ads = new Ads();
  private FrameLayout container;

  @After
  public void release() {
    Runs.release(sdk);
  }

  private WebView load() {
    // Counts pages before the load, so the page returned afterwards is the new one.
    int before = Page.seen();
    Activity activity = Ads.activity();
    container = new FrameLayout(activity);
    activity.setContentView(container);
    NGABannerProperties props = new NGABannerProperties(activity, "1000000001", "3000000001", container);
    props.setListener(ads);
    sdk.loadAd(props);
    return Page.next(before);
  }

  @Test
  public void bannerSitsInTheContainerAndGoesReadyShowClickClose() throws Exception {
    AdServer server = Runs.server();
    sdk = Runs.initedSdk();
    WebView web = load();
    // The template URL carries the app key, placement, type 7, pid and hasClose.
    assertEquals(server.baseUrl() + "template?appkey=1000000001&placementId=3000000001&type=7&pid=1&hasClose=1",
        shadowOf(web).getLastLoadedUrl());
    // The banner holds its place in the container before the page reports anything.
    assertEquals(1, container.getChildCount());

    Page.event(web, "AdLoadSucc", "imp-web-1");
    // After AdLoadSucc the WebView sits in the container's only child.
    assertSame(container.getChildAt(0), web.getParent());
    Page.event(web, "AdReady", "imp-web-1");
    Runs.await("ready", () -> ads.controller != null);
    ads.controller.showAd();
    assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
    // showAd calls into the page with 'onWebViewShown' through a javascript: URL.
    assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:") && shadowOf(web).getLastLoadedUrl().contains("'onWebViewShown'"));

    Page.event(web, "AdShow", "imp-web-1");
    // A touch down at (10,20) and up at (30,40) is sent in the click tracking query as
    // "down=10,20&up=30,40".
    web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
    web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 40, 0));
    Page.event(web, "AdClick", "imp-web-1");
    // Two tracking requests, one impression and one click.
    Runs.await("tracking", () -> server.received("/track/").size() == 2);
    assertEquals("down=10,20&up=30,40", server.received("/track/click").get(0).query);
    assertEquals(1, server.received("/track/imp").size());

    // The second closeAd adds nothing: calls holds a single "close".
    ads.controller.closeAd();
    ads.controller.closeAd();
    Runs.await("close", () -> ads.has("close"));
    Runs.settle();
    // Closing hides the banner's view rather than removing it.
    assertEquals(View.GONE, container.getChildAt(0).getVisibility());
    assertEquals(Arrays.asList("request", "ready", "show", "click", "close"), ads.calls);
  }

  /** One page shows every seat of the answer: the app hears ready and show once, an error once all seats failed. */
  @Test
  public void seatsOfOnePageReadyOnceAndFailTogether() throws Exception {
    AdServer server = Runs.server();
    JSONObject loadAd = server.settings().getJSONObject("loadAd");
    // A copy of the web seat with its own impId and its own impression URL, track/imp2.
    JSONObject second = new JSONObject(loadAd.getJSONObject("seats").getJSONObject("web").toString())
        .put("impId", "imp-web-2").put("impFeedbackUrls", new JSONArray().put(server.baseUrl() + "track/imp2"));
    loadAd.getJSONObject("seats").put("web2", second);
    loadAd.getJSONObject("seatbids").put("7", new JSONArray().put("web").put("web2"));
    // Both seats go under "7", and 3rdsdks loses "7", so no third-party fallback is left.
    loadAd.getJSONObject("3rdsdks").remove("7");
    sdk = Runs.initedSdk();
    WebView web = load();

    Page.event(web, "AdLoadSucc", "imp-web-1");
    Page.event(web, "AdLoadSucc", "imp-web-2");
    // The seats report ready in the reverse order, yet the caller hears "ready" once.
    Page.event(web, "AdReady", "imp-web-2");
    Page.event(web, "AdReady", "imp-web-1");
    Runs.await("ready", () -> ads.controller != null);
    ads.controller.showAd();
    Page.event(web, "AdShow", "imp-web-2");
    Page.event(web, "AdShow", "imp-web-1");
    // The /track/imp count includes the track/imp2 request, as the next check shows.
    Runs.await("both seats' impressions", () -> server.received("/track/imp").size() == 2);
    assertEquals(1, server.received("/track/imp2").size());

    Page.call(web, "adEvent", Page.json("type", "AdLoadFail", "data",
        Page.json("code", 3, "msg", "no fill", "extras", Page.json("impId", "imp-web-1"))));
    Runs.settle();
    // One seat failing while another still stands is kept from the caller.
    assertEquals(Arrays.asList("request", "ready", "show"), ads.calls);
    Page.call(web, "adEvent", Page.json("type", "AdLoadFail", "data",
        Page.json("code", 4, "msg", "no fill", "extras", Page.json("impId", "imp-web-2", "errImg", new JSONArray().put("a").put("b")))));
    // A further failure of the same seat does not add a second error.
    Page.call(web, "adEvent", Page.json("type", "AdLoadFail", "data",
        Page.json("code", 5, "msg", "again", "extras", Page.json("impId", "imp-web-2"))));
    Runs.await("error", () -> ads.has("error"));
    Runs.settle();
    assertEquals(Arrays.asList("request", "ready", "show", "error 4 no fill_a|b"), ads.calls);
  }
}
