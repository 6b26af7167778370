/*
 * Robolectric tests of tracking-URL reporting. ad() builds banner properties whose AdInfo carries
 * a seat from the server's load settings, and report() sends an AdEvent through AdEventReporter.
 * tracked() and counted() read back what the server received: either the tracking hits themselves
 * or the bizStat lines the stat reporter uploads. The first test maps event types to tracking
 * paths and checks the User-Agent header. The second covers a 404, an unreachable host kept for
 * retry until connectivity returns, skipped URLs, and retries turned off; it reads
 * FeedbackReporter's static fields directly.
 */
package cn.alletia.nga.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;
import cn.alletia.nga.Runs;
import cn.alletia.nga.ad.AdInfo;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.tit.stat.AdEventReporter;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.stat.StatReporterTest;

/** An ad's events call its seat's tracking URLs on the stand-in and count each result. */
@RunWith(RobolectricTestRunner.class)
public class TrackingUrlTest {
  private AdSdkImpl sdk;

  @After
  public void release() {
    if (sdk != null) {
      Runs.release(sdk);
    }
  }

  /** Banner properties carrying the AdInfo of a load answer with the given seat of the stand-in. */
  static NGAProperties ad(AdServer server, String seatName) throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    NGABannerProperties p = new NGABannerProperties(activity, "1000000001", "2000000001", null);
    JSONObject seat = server.settings().getJSONObject("loadAd").getJSONObject("seats").getJSONObject(seatName);
    AdInfo info = new AdInfo(p);
    // The seat's own platformId and impId are used with a fixed bid id and 0, and the whole seat
    // object is passed on.
    info.initWithImpression(seat.getString("platformId"), seat.getString("impId"), "bid-1", 0, seat);
    p.setExtraData(info);
    return p;
  }

  static void report(NGAProperties p, AdEventType type, String... extras) {
    AdEvent event = new AdEvent(type);
    // extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
    // missing value.
    for (int i = 0; i < extras.length; i += 2) {
      event.putExtra(extras[i], extras[i + 1]);
    }
    AdEventReporter.getInstance().report(p, event);
  }

  static int tracked(AdServer server, String pathAndQuery) {
    int n = 0;
    for (AdServer.Received r : server.received("/track/")) {
      // The path is joined with its query when there is one, so a hit on /track/video_time with
      // query t=00:00:01.000&ms=1000 matches "/track/video_time?t=00:00:01.000&ms=1000".
      n += (r.query == null ? r.path : r.path + "?" + r.query).equals(pathAndQuery) ? 1 : 0;
    }
    return n;
  }

  /** How many result stats of that name name the url. */
  static int counted(AdServer server, String result, String url) {
    int n = 0;
    for (String line : StatReporterTest.uploaded(server)) {
      // Stat lines are backtick-separated fields; a line counts only if its action comes right
      // after ct=bizStat and its a1 field equals the whole URL.
      n += line.startsWith("ct=bizStat`action=" + result + "`") && line.contains("`a1=" + url + "`") ? 1 : 0;
    }
    return n;
  }

  @Test
  public void eventsCallTheirTrackingUrlsOnceWithTheUserAgentAndCountSuccess() throws Exception {
    AdServer server = Runs.server();
    sdk = Runs.initedSdk();
    NGAProperties web = ad(server, "web");
    NGAProperties video = ad(server, "video");
    report(web, AdEventType.AdShow);
    // The touch start and end points become the click path's down=11,22&up=33,44 query.
    report(web, AdEventType.AdClick, "touchStartX", "11", "touchStartY", "22", "touchEndX", "33", "touchEndY", "44");
    report(web, AdEventType.AdClose);
    report(web, AdEventType.AdVideoShowLandingPage);
    report(web, AdEventType.AdDownload);
    report(web, AdEventType.AdDownloadComplete);
    report(web, AdEventType.AdInstall);
    report(web, AdEventType.AdInstallSucc);
    report(video, AdEventType.AdVideoPlaySucc);
    report(video, AdEventType.AdVideoPlayFirstQuartile);
    // A position of 1000 ms becomes t=00:00:01.000&ms=1000.
    report(video, AdEventType.AdVideoPlayTimeChange, "currentPosition", "1000");
    List<String> paths = Arrays.asList("/track/imp", "/track/click?down=11,22&up=33,44", "/track/close",
        "/track/landing", "/track/download_start", "/track/download_finish", "/track/install_start",
        "/track/install_finish", "/track/video_start", "/track/video_q1",
        "/track/video_time?t=00:00:01.000&ms=1000");
    Runs.await("results counted", () -> {
      for (String path : paths) {
        // The leading slash is dropped because baseUrl already ends in one.
        if (counted(server, "feedback_success", server.baseUrl() + path.substring(1)) != 1) {
          return false;
        }
      }
      return true;
    });
    Runs.settle();
    String ua = SdkManager.getInstance().getDeviceInfo().getUserAgent();
    for (String path : paths) {
      assertEquals(path, 1, tracked(server, path));
    }
    // The total equals the list's size, so no event made an extra or repeated hit.
    assertEquals(paths.size(), server.received("/track/").size());
    for (AdServer.Received r : server.received("/track/")) {
      // Each hit carries the device's user agent.
      assertEquals(ua, r.headers.get("User-Agent"));
    }

    // feedbackConfig.needUa false: the connection's own agent
    Runs.release(sdk);
    // needUa is changed in the settings and the SDK initialised again before the next report.
    Runs.server().settings().getJSONObject("init").getJSONObject("systemConfig")
        .getJSONObject("feedbackConfig").put("needUa", false);
    sdk = Runs.initedSdk();
    report(ad(server, "web"), AdEventType.AdClose);
    Runs.await("close tracked", () -> tracked(server, "/track/close") == 1);
    // Without needUa the request carries a different agent than the device's.
    assertNotEquals(ua, server.received("/track/close").get(0).headers.get("User-Agent"));
  }

  @Test
  public void failuresAreCountedAndUrlsWithoutNetworkAreCalledWhenItReturns() throws Exception {
    AdServer server = Runs.server();
    sdk = Runs.initedSdk();
    NGAProperties web = ad(server, "web");
    String missing = server.baseUrl() + "nothing";
    // The .invalid name cannot resolve, so the request fails as it would without a network; the
    // port is the server's so the proxy below can reach it.
    String offline = "http://track.nga.invalid:" + URI.create(server.baseUrl()).getPort() + "/track/retry";
    FeedbackReporter.receiver = null; // registered on this run's application, as in a new process
    // The empty string and about:blank make no request, as the counts after the retry show.
    FeedbackReporter.reportArray(web, new JSONArray(Arrays.asList(missing, offline, "", "about:blank")));
    Runs.await("404 counted", () -> counted(server, "feedback_fail", missing) == 1);
    // The unreachable URL is kept in pendingRetries rather than counted as failed.
    Runs.await("offline url kept", () -> FeedbackReporter.pendingRetries.containsKey(offline));

    ConnectivityManager cm = (ConnectivityManager) Runs.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = cm.getActiveNetworkInfo();
    ProxySelector direct = ProxySelector.getDefault();
    // the name now has a route: a proxy at the stand-in
    ProxySelector.setDefault(new ProxySelector() {
      public List<Proxy> select(URI uri) {
        return Collections.singletonList(!"track.nga.invalid".equals(uri.getHost()) ? Proxy.NO_PROXY
            : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", uri.getPort())));
      }

      public void connectFailed(URI uri, SocketAddress sa, IOException e) {
      }
    });
    try {
      // A connectivity broadcast with no active network must not start the retry.
      shadowOf(cm).setActiveNetworkInfo(null);
      Runs.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      Runs.settle();
      assertEquals(0, tracked(server, "/track/retry"));
      shadowOf(cm).setActiveNetworkInfo(network);
      // Restoring the network and broadcasting again retries the kept URL.
      Runs.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      Runs.await("retried", () -> counted(server, "feedback_success", offline) == 1);
    } finally {
      // The default selector is put back even if the retry is never seen, so later connections go
      // direct.
      ProxySelector.setDefault(direct);
    }
    Runs.settle();
    assertEquals(1, tracked(server, "/track/retry"));
    // The retried URL is counted only as a success, and nothing is left pending.
    assertEquals(0, counted(server, "feedback_fail", offline));
    assertTrue(FeedbackReporter.pendingRetries.isEmpty());
    assertEquals(1, server.received("/nothing").size());
    // The only tracking hit is the retry, so the 404 was requested once and not retried.
    assertEquals(1, server.received("/track/").size());

    // feedbackConfig.needRetry false: counted as failed at once
    Runs.release(sdk);
    Runs.server().settings().getJSONObject("init").getJSONObject("systemConfig")
        .getJSONObject("feedbackConfig").put("needRetry", false);
    sdk = Runs.initedSdk();
    // With needRetry false the same unreachable URL is counted as failed at once and is not kept
    // for retry.
    FeedbackReporter.reportAll(ad(server, "web"), null, Collections.singletonList(offline));
    Runs.await("failure counted", () -> counted(server, "feedback_fail", offline) == 1);
    assertTrue(FeedbackReporter.pendingRetries.isEmpty());
  }
}
