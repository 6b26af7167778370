/*
 * Tests how banner and feed loads end: for each case, the caller's listener should get a single
 * terminal callback with an error code, or "ready". Each test edits the AdServer's settings before
 * it loads, and then checks two things: the strings the Ads recorder collected, and the requests
 * the server received. banner() starts a load and hands back the recorder. failingAdds() supplies
 * a container that refuses the first views a platform tries to place.
 */
package cn.alletia.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import adserver.AdServer;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.plugin.Ads;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;

/** Each load rule reaches the caller's listener with its code. */
@RunWith(RobolectricTestRunner.class)
public class LoadRulesTest {
  /**
   * JUnit builds a new test object for each test method, so each test gets its own SDK, which
   * release() uninits afterwards.
   */
  private final AdSdkImpl sdk = new AdSdkImpl();
  private AdServer server;
  private Activity activity;

  /** A container whose first addView calls throw, as when a plugin cannot place its view. */
  static ViewGroup failingAdds(Activity activity, int failures) {
    // Counts calls to the one-argument addView only; other addView overloads go straight to
    // FrameLayout.
    return new FrameLayout(activity) {
      private int adds;

      @Override
      public void addView(View child) {
        // The old count is compared, so calls 0 to failures-1 throw. With failures 1, the first
        // add throws and the second places the child.
        if (adds++ < failures) {
          throw new IllegalStateException("no room");
        }
        super.addView(child);
      }
    };
  }

  /**
   * Starts the load and returns without waiting. Read calls where the answer is expected before
   * loadAd returns, and end() where it comes after the server answers.
   */
  static Ads banner(AdSdkImpl sdk, Activity activity, String posId, ViewGroup container) {
    Ads heard = new Ads();
    NGABannerProperties properties = new NGABannerProperties(activity, "1000000001", posId, container);
    properties.setListener(heard);
    sdk.loadAd(properties);
    return heard;
  }

  @Before
  public void start() {
    // Settings are reloaded and the received log is empty, so edits from one test never reach the
    // next.
    server = Runs.server();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void release() {
    // Lets queued work finish before uninit.
    Runs.release(sdk);
  }

  @Test
  public void serverRefusalReachesTheListenerWithItsCode() throws Exception {
    Runs.init(sdk, "1000000001");
    // The expected message joins the refusal as code_msg under 10003: "40020000" and "no fill"
    // give "40020000_no fill".
    server.settings().getJSONObject("loadAd").put("code", "40020000").put("msg", "no fill");
    assertEquals(Arrays.asList("request", "error 10003 40020000_no fill"),
        banner(sdk, activity, "pos-1", new FrameLayout(activity)).end());
  }

  @Test
  public void badParametersAndFailedInitEndBeforeAnyLoadRequest() throws Exception {
    // A null activity fails the parameter check, and no "request" callback comes.
    assertEquals(Arrays.asList("error 10004 parameter error"),
        banner(sdk, null, "pos-1", new FrameLayout(activity)).calls);
    // An empty position id fails the same check.
    assertEquals(Arrays.asList("error 10004 parameter error"),
        banner(sdk, activity, "", new FrameLayout(activity)).calls);
    // never inited: no application to init with
    assertEquals(Arrays.asList("error 10001 Init SDK Failed"),
        banner(sdk, activity, "pos-1", new FrameLayout(activity)).calls);
    // the init that loadAd starts is refused
    server.settings().getJSONObject("init").put("code", "40010000");
    // Runs.init sends one init request and reports the refusal as "fail:" plus its message.
    assertTrue(Runs.init(sdk, "1000000001").startsWith("fail"));
    assertEquals(Arrays.asList("error 10001 Init SDK Failed"),
        banner(sdk, activity, "pos-1", new FrameLayout(activity)).end());
    // Two init requests in all: the one from Runs.init and the one the last loadAd started. The
    // three earlier loads sent none.
    assertEquals(2, server.received("sdk.sys.init").size());
    // No load ever reached the server, since every case ended before the load request.
    assertEquals(0, server.received("sdk.ad.load").size());
  }

  @Test
  public void answersWithoutAUsablePlatformEndInOneError() throws Exception {
    Runs.init(sdk, "1000000001");
    // a seat without impId, and a third-party seat that is not GDT, are both skipped
    JSONObject load = server.settings().getJSONObject("loadAd");
    // "noImp" has no impId, and "other" is platform 9 with media and slot ids.
    load.getJSONObject("seats").put("noImp", new JSONObject().put("platformId", "1"))
        .put("other", new JSONObject().put("platformId", "9").put("mediaId", "m").put("slotId", "s"));
    // Both lists sit under key "7", the type value banner requests carry, so the answer holds only
    // these two seats.
    load.put("seatbids", new JSONObject("{\"7\":[\"noImp\"]}")).put("3rdsdks", new JSONObject("{\"7\":[\"other\"]}"));
    // The test expects this exact message when no seat of the answer can be used.
    assertEquals(Arrays.asList("request", "error 10003 200_http_response_error"),
        banner(sdk, activity, "pos-1", new FrameLayout(activity)).end());

    // a feed has no processor: its load ends in an error
    server.reset();
    Ads heard = new Ads();
    NGAFeedProperties feed = new NGAFeedProperties(activity, "1000000001", "pos-feed");
    feed.setListener(heard);
    sdk.loadAd(feed);
    // The message is null here, and string concatenation prints it as "null".
    assertEquals(Arrays.asList("request", "error 10003 null"), heard.end());
    // The request still went out, marked adType "19" for a feed, before the load ended.
    assertEquals("19", server.received("sdk.ad.load").get(0).json.getJSONObject("data").getString("adType"));
  }

  @Test
  public void aFailingPlatformHandsOnToTheNext() {
    Runs.init(sdk, "1000000001");
    // the DSP seat's plugin throws; the GDT seat of the same answer shows
    assertEquals(Arrays.asList("request", "ready"), banner(sdk, activity, "pos-1", failingAdds(activity, 1)).end());
    // One load request: the fallback uses the other seat of the same answer instead of asking the
    // server again.
    assertEquals(1, server.received("sdk.ad.load").size());
  }
}
