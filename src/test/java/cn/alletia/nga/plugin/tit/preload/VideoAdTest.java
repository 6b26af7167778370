/*
 * Robolectric tests of video ads: preloading, progress tracking, closing from the end page,
 * network rules and player errors. Each test edits the server's settings or the video seat before
 * the SDK is initialised or the ad loaded. ownVideo gives each test its own video URL because
 * preloaded data outlives a test. playFor advances the main looper's clock and settles, so that
 * timed progress checks run. The tests also cover a progress offset that is no number and a seat
 * list whose first entry cannot be played.
 */
package cn.alletia.nga.plugin.tit.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import adserver.AdServer;
import cn.alletia.nga.Runs;
import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.plugin.Ads;
import cn.alletia.nga.plugin.tit.Page;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.util.CryptoUtil;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
  private AdServer server;
  private AdSdkImpl sdk;

  @After
  public void release() {
    if (sdk != null) {
      Runs.release(sdk);
    }
  }

  /** A video URL of the test's own: the player's cache outlives a test. */
  private String ownVideo(String name) throws JSONException {
    String url = server.baseUrl() + "video/" + name + ".mp4";
    Ads.videoSeat(server).put("url", url);
    return url;
  }

  private JSONObject systemConfig(String key) throws JSONException {
    return server.settings().getJSONObject("init").getJSONObject("systemConfig").getJSONObject(key);
  }

  private int tracked(String path) {
    return server.received("/track/" + path).size();
  }

  private boolean trackedWith(String path, String query) {
    // Matches only a request whose whole query string equals query.
    return server.received("/track/" + path).stream().anyMatch(r -> query.equals(r.query));
  }

  private void playFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    Runs.settle();
  }

  @Test
  public void videoIsPreloadedShownPlayedAndClosed() throws Exception {
    server = Runs.server();
    String url = ownVideo("played");
    sdk = Runs.initedSdk();
    Ads ads = Ads.loadVideo(sdk);
    assertTrue(((NGAVideoController) ads.controller).hasCacheAd());
    // The preloaded prefix, looked up by the hash of the URL, is 65536 bytes.
    assertEquals(65536, VideoPreloader.getPreloadedSize(CryptoUtil.hash(url)));

    ProxyActivity activity = ads.showVideo();
    VideoView player = Ads.player(activity);
    ShadowVideoView video = shadowOf(player);
    assertEquals(url, video.getVideoPath());
    // With a 4000 ms duration, a position of 2100 is past the quarter (1000) and half (2000) marks
    // but short of three quarters (3000).
    video.setDuration(4000);
    video.getOnPreparedListener().onPrepared(null);
    player.seekTo(2100);
    playFor(500);
    // The time event carries the position both formatted and in ms, 2100 becoming 00:00:02.100.
    Runs.await("midpoint", () -> tracked("video_mid") == 1 && trackedWith("video_time", "t=00:00:02.100&ms=2100"));
    // Another 500 ms at the same position must repeat no event: each mark and the time event fire
    // once.
    playFor(500);
    assertEquals(1, tracked("video_q1"));
    assertEquals(1, tracked("video_mid"));
    assertEquals(0, tracked("video_q3"));
    assertEquals(1, tracked("video_time"));

    // Seeking to the end and completing reports the three-quarter mark and the finish.
    player.seekTo(4000);
    video.getOnCompletionListener().onCompletion(null);
    Runs.await("completed", () -> ads.has("completed") && tracked("video_q3") == 1 && tracked("video_finish") == 1);
    AdWebView endPage = Ads.find(activity.getWindow().getDecorView(), AdWebView.class);
    // The end page's AdClose, even with empty data, closes the ad and finishes its activity.
    Page.call(endPage, "adEvent", new JSONObject().put("type", "AdClose").put("data", new JSONObject()));
    Runs.await("closed", () -> ads.has("close"));
    assertTrue(activity.isFinishing());
    assertEquals("[request, ready, show, completed, close]", ads.calls.toString());
    // The activity's videoId extra names the session, whose properties stay until the controller's
    // destroyAd.
    int session = activity.getIntent().getIntExtra("videoId", 0);
    assertNotNull(VideoAdSession.getProperties(session));
    ((NGAVideoController) ads.controller).destroyAd();
    assertNull(VideoAdSession.getProperties(session));
  }

  @Test
  public void preloadRunsOnWifiAndListedNetworksAndOncePerVideo() throws Exception {
    server = Runs.server();
    // Preload is allowed only on the listed networks besides Wi-Fi; on the network Robolectric
    // starts with, the ad is ready but nothing is fetched.
    systemConfig("videoPreloadConfig").put("net", new JSONArray().put("4g"));
    String url = ownVideo("preloaded");
    sdk = Runs.initedSdk();
    assertTrue(Ads.loadVideo(sdk).has("ready"));
    assertEquals(0, server.received("/video/").size());
    assertEquals(0, VideoPreloader.getPreloadedSize(CryptoUtil.hash(url)));

    // On Wi-Fi the next load preloads the prefix.
    Ads.network(ConnectivityManager.TYPE_WIFI, 0);
    assertTrue(Ads.loadVideo(sdk).has("ready"));
    assertEquals(65536, VideoPreloader.getPreloadedSize(CryptoUtil.hash(url)));
    int fetches = server.received("/video/").size();

    // A third load of the same video fetches nothing more, so each video is preloaded once.
    assertTrue(Ads.loadVideo(sdk).has("ready"));
    assertEquals(fetches, server.received("/video/").size());
  }

  @Test
  public void anOffsetThatIsNoNumberLeavesTheAdReady() throws Exception {
    server = Runs.server();
    // The offset "half%" cannot be read as a number, yet the load must still end with just request
    // and ready.
    Ads.videoSeat(server).getJSONObject("videoFeedback").getJSONArray("events")
        .put(new JSONObject().put("event", "progress").put("offset", "half%").put("url", server.baseUrl() + "track/half"));
    sdk = Runs.initedSdk();
    assertEquals("[request, ready]", Ads.loadVideo(sdk).calls.toString());
  }

  @Test
  public void theVideoOfTheSeatTheLoaderChoseIsPreloadedAndPlayed() throws Exception {
    server = Runs.server();
    JSONObject load = server.settings().getJSONObject("loadAd");
    // A seat with only a platformId is listed ahead of the video seat; the loader must still pick
    // the video seat and play its URL.
    load.getJSONObject("seats").put("noImpression", new JSONObject().put("platformId", "1"));
    load.getJSONObject("seatbids").put("18", new JSONArray().put("noImpression").put("video"));
    String url = ownVideo("second-seat");
    sdk = Runs.initedSdk();
    Ads ads = Ads.loadVideo(sdk);
    assertEquals("[request, ready]", ads.calls.toString());
    assertEquals(url, shadowOf(Ads.player(ads.showVideo())).getVideoPath());
  }

  @Test
  public void forbiddenNetworksAndPlayerErrorsEndTheAd() throws Exception {
    server = Runs.server();
    // Playback is allowed only on 4g, so on the starting network showAd fails with 13001 and no
    // activity starts.
    systemConfig("videoNetConfig").put("net", new JSONArray().put("4g"));
    sdk = Runs.initedSdk();
    Ads on2g = Ads.loadVideo(sdk);
    ((NGAVideoController) on2g.controller).showAd();
    Runs.await("error", () -> on2g.has("error"));
    assertEquals("error 13001 Not Support 2g Network, Show Video Ad Error", on2g.calls.get(2));
    assertNull(shadowOf(Runs.app()).getNextStartedActivity());

    Ads.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
    Ads lost = Ads.loadVideo(sdk);
    ((NGAVideoController) lost.controller).showAd();
    // The network drops to EDGE after showAd but before the activity is created, so the activity's
    // own check reports 13002 and finishes.
    Ads.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
    ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class,
        shadowOf(Runs.app()).getNextStartedActivity()).setup().get();
    Runs.await("error", () -> lost.has("error"));
    assertEquals("error 13002 Not Support 2g Network, Show Video Ad Error", lost.calls.get(2));
    assertTrue(activity.isFinishing());

    Ads.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
    Ads failed = Ads.loadVideo(sdk);
    activity = failed.showVideo();
    // The player's what 100 and extra 7 both appear in the reported error.
    shadowOf(Ads.player(activity)).getOnErrorListener().onError(null, 100, 7);
    Runs.await("error", () -> failed.has("error"));
    assertEquals("[request, ready, show, error 100 Play Video Ad Error 7]", failed.calls.toString());
    assertTrue(activity.isFinishing());
  }
}
