/*
 * Robolectric tests of the JavaScript bridge that a banner's ad page calls through Page. page()
 * loads a banner into a container and returns its web view; lastJs and answer read back the
 * javascript: URL the bridge last loaded to reply to a call. The first test drives each bridge
 * method in turn: environment, SDK and stat info, ad data, downloadApp, openWindow in-app and in
 * the system browser, callServer and callStatUrls. For each it checks the return value and what
 * the app, the download manager or the server saw. The second covers unknown modules, methods and
 * events, downloads reached through openWindow and the web view's download listener, a stopped
 * server, and a page ProxyActivity refuses.
 */
package cn.alletia.nga.plugin.tit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.net.URLDecoder;

import adserver.AdServer;
import cn.alletia.nga.Runs;
import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.plugin.Ads;
import cn.alletia.nga.plugin.tit.core.InterstitialActivity;
import cn.alletia.nga.properties.NGABannerProperties;

/**
 * The qualifiers fix the screen at 320 by 470 dp at xhdpi, a density of 2, which is where the
 * pixel values 640 and 640*940 in the first test come from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.SeenWebView.class, qualifiers = "w320dp-h470dp-xhdpi")
public class JsBridgeTest {
  private AdSdkImpl sdk;
  private AdServer server;
  private final Ads ads = new Ads();
  private Activity activity;

  @After
  public void release() {
    Runs.release(sdk);
  }

  /** A banner's page, loaded. */
  private WebView page() {
    server = Runs.server();
    sdk = Runs.initedSdk();
    int before = Page.seen();
    activity = Ads.activity();
    // The banner needs a container that is already in the activity's content view to place its
    // page in.
    FrameLayout container = new FrameLayout(activity);
    activity.setContentView(container);
    NGABannerProperties props = new NGABannerProperties(activity, "1000000001", "3000000001", container);
    props.setListener(ads);
    sdk.loadAd(props);
    return Page.next(before);
  }

  /** The javascript: URL last loaded into the web view, decoded. */
  private static String lastJs(WebView web) throws Exception {
    // URLDecoder turns '+' into a space, so each literal plus is first escaped as %2B; "a+b" then
    // decodes back to "a+b", not "a b".
    return URLDecoder.decode(shadowOf(web).getLastLoadedUrl().replace("+", "%2B"), "UTF-8");
  }

  /** The answer in the last JSBridge.onCallback(id, answer) that the page got. */
  private static JSONObject answer(WebView web) throws Exception {
    String js = lastJs(web);
    // The reply has the form onCallback("id",{...}); starting one past the first ",{" keeps the
    // opening brace, and dropping the final character removes the closing parenthesis, so
    // onCallback("cb-1",{"result":true}) yields {"result":true}.
    return new JSONObject(js.substring(js.indexOf(",{") + 1, js.length() - 1));
  }

  private ShadowDownloadManager downloads() {
    return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
  }

  @Test
  public void eachBridgeCallAnswersThePage() throws Exception {
    WebView web = page();
    // getEnv answers each key with a plain string rather than a JSON object.
    assertEquals(Build.VERSION.RELEASE, Page.call(web, "getEnv", Page.json("key", "system_version")));
    assertEquals("320.0", Page.call(web, "getEnv", Page.json("key", "webview_dimension_width")));
    assertEquals("0", Page.call(web, "getEnv", Page.json("key", "visibility")));
    JSONObject sdkInfo = new JSONObject(Page.call(web, "getSdkInfo", null));
    assertTrue(sdkInfo.getBoolean("result"));
    // resX is the 320 dp width doubled by the xhdpi density.
    assertEquals(640, sdkInfo.getJSONObject("data").getInt("resX"));
    JSONObject stat = new JSONObject(Page.call(web, "getStatInfo", null));
    assertEquals("com.jalnoren", stat.getString("pkgName"));
    assertEquals("640*940", stat.getString("res"));
    // res is in pixels and resDp in dp, both written as width*height.
    assertEquals("320*470", stat.getString("resDp"));
    JSONObject adData = new JSONObject(Page.call(web, "getAdData", null));
    assertEquals("imp-web-1", adData.getJSONObject("data").getJSONArray("seatbids").getJSONObject(0).getString("impId"));

    // The ad is marked ready and the controller awaited before the actions that follow.
    Page.event(web, "AdReady", "imp-web-1");
    Runs.await("ready", () -> ads.controller != null);

    String apk = server.baseUrl() + "apk/game.apk";
    Page.call(web, "downloadApp", Page.json("url", apk, "pkgName", "com.game", "appName", "Game", "impId", "imp-web-1"));
    // downloadApp queues exactly one request with the system DownloadManager.
    assertEquals(1, downloads().getRequestCount());

    String url = server.baseUrl() + "template?page=2";
    Page.call(web, "openWindow", Page.json("url", url));
    // The in-app page starts later; peek waits without consuming the intent that the next line
    // takes.
    Runs.await("in-app page", () -> shadowOf(Runs.app()).peekNextStartedActivity() != null);
    Intent intent = shadowOf(Runs.app()).getNextStartedActivity();
    // In-app pages go through ProxyActivity, with the activity to host named in the className
    // extra.
    assertEquals(InterstitialActivity.class.getName(), intent.getStringExtra("className"));
    int before = Page.seen();
    // Creating ProxyActivity from that intent must produce a new web view that loads exactly the
    // requested URL.
    Robolectric.buildActivity(ProxyActivity.class, intent).setup();
    assertEquals(url, shadowOf(Page.next(before)).getLastLoadedUrl());

    // With target "system" the URL goes to an ACTION_VIEW intent instead of the in-app page.
    Page.call(web, "openWindow", Page.json("target", "system", "url", url));
    intent = shadowOf(Runs.app()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(url, intent.getDataString());

    // The value "a b" holds a space, so the check below shows it survives the trip to the server
    // and back unchanged.
    Page.call(web, "callServer", Page.json("api", "sdk.game.info", "callbackId", "cb-1",
        "data", Page.json("data", Page.json("note", "a b"))));
    // The server's reply comes back later as a javascript: URL that names the callbackId.
    Runs.await("server answer", () -> shadowOf(web).getLastLoadedUrl().contains("cb-1"));
    String js = lastJs(web);
    assertTrue(js, js.startsWith("javascript:if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(\"cb-1\",{"));
    JSONObject answer = answer(web);
    assertTrue(answer.getBoolean("result"));
    // The answer's data field is itself a JSON string and is parsed a second time.
    assertEquals("a b", new JSONObject(answer.getString("data")).getJSONObject("data").getString("note"));
    assertEquals(1, server.received("sdk.game.info").size());

    Page.call(web, "callStatUrls", Page.json("urls", new JSONArray().put(server.baseUrl() + "track/page?x=1")));
    // callStatUrls requests each URL in its array; here a single tracking URL.
    Runs.await("stat url", () -> server.received("/track/page").size() == 1);
  }

  /** Calls the bridge can't serve or the server doesn't answer, and the ways to a download or page. */
  @Test
  public void unknownOrFailedCallsAnswerWithTheirErrorAndDownloadsAndPagesBranch() throws Exception {
    WebView web = page();
    // An unknown method returns its callbackId and replies with a NotFoundException failure.
    assertEquals("cb-2", Page.call(web, "noSuchMethod", Page.json("callbackId", "cb-2")));
    String js = lastJs(web);
    assertTrue(js.contains("JSBridge.onCallback(\"cb-2\","));
    assertEquals("NotFoundException", answer(web).getString("msg"));
    assertFalse(answer(web).getBoolean("result"));
    // Without a callbackId, and for a module other than NGA, the call returns an empty string and
    // loads no new reply, which the equality with the earlier reply checks.
    assertEquals("", Page.call(web, "noSuchMethod", null));
    assertEquals("", Page.call(web, "other", "getAdData", null));
    assertEquals(js, lastJs(web));
    Page.event(web, "AdNoSuchEvent", "imp-web-1");
    Runs.settle();
    // An unknown event type reaches no listener method, leaving only the call from the load.
    assertEquals(1, ads.calls.size());

    // openWindow on a package URL starts a download instead of a page, so no activity is started.
    Page.call(web, "openWindow", Page.json("url", server.baseUrl() + "apk/game.apk?impId=imp-web-1"));
    Runs.await("download", () -> downloads().getRequestCount() == 1);
    Runs.settle();
    assertNull(shadowOf(Runs.app()).getNextStartedActivity());

    // The web view's own download listener also queues a download, making the second request.
    shadowOf(web).getDownloadListener().onDownloadStart(server.baseUrl() + "apk/b.apk?impId=imp-web-1", "ua",
        "attachment", "application/vnd.android.package-archive", 4);
    assertEquals(2, downloads().getRequestCount());

    // Earlier work finishes before the server stops.
    Runs.settle();
    AdServer.stop();
    try {
      Page.call(web, "callServer", Page.json("api", "sdk.game.info", "callbackId", "cb-3", "data", Page.json("data", Page.json())));
      Runs.await("server failure", () -> shadowOf(web).getLastLoadedUrl().contains("cb-3"));
      // With the server down, callServer still replies to the page, with result false.
      assertFalse(answer(web).getBoolean("result"));
    } finally {
      // The server is restarted even if the check fails, so release and the remaining steps have
      // one.
      server = Runs.server();
    }

    Page.call(web, "openWindow", Page.json("url", "about:blank"));
    Runs.await("in-app page", () -> shadowOf(Runs.app()).peekNextStartedActivity() != null);
    Activity proxy = Robolectric.buildActivity(ProxyActivity.class, shadowOf(Runs.app()).getNextStartedActivity()).setup().get();
    // ProxyActivity finishes at once for about:blank instead of showing it.
    assertTrue(proxy.isFinishing());
  }
}
