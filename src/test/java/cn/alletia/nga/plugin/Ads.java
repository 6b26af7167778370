/*
 * Records each listener callback as a short string in calls, such as "error 10003 no fill" or
 * "tick 4000", so tests can compare the whole sequence. It also keeps the controller from
 * onReadyAd so a test can show and close the ad. end() and has() work together: a test waits for
 * the first terminal callback, then lets late ones arrive. The static helpers build an Activity,
 * search a view tree, drive a video through load and ProxyActivity, read the video seat from the
 * live settings, and set the network.
 */
package cn.alletia.nga.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;
import cn.alletia.nga.Runs;
import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeListener;
import cn.alletia.nga.properties.NGAdController;

/** What the video, download and third-party ad tests share: a caller's listener that records, and views. */
public final class Ads implements NGABannerListener, NGAInsertListener, NGAVideoListener, NGAWelcomeListener {
  /**
   * A copy-on-write list and a volatile controller, so Runs.await's polling on the test thread
   * sees entries from whichever thread delivers a callback.
   */
  public final List<String> calls = new CopyOnWriteArrayList<>();
  public volatile NGAdController controller;

  public static Activity activity() {
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * Depth-first, pre-order search: returns the view itself if it matches, otherwise the first
   * match among the children in index order, or null.
   */
  public static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    // The instanceof test in the loop condition makes leaf views skip the loop and return null.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Loads a video ad as a caller does and waits for its ready or error. */
  public static Ads loadVideo(AdSdkImpl sdk) {
    Ads ads = new Ads();
    NGAVideoProperties properties = new NGAVideoProperties(activity(), "1000000001", "3000000001");
    properties.setListener(ads);
    sdk.loadAd(properties);
    // Returns as soon as either the controller is set or any "error …" entry arrives.
    Runs.await("video ready or error", () -> ads.controller != null || ads.has("error"));
    return ads;
  }

  /** Shows the ready video and runs the ProxyActivity it starts. */
  public ProxyActivity showVideo() {
    ((NGAVideoController) controller).showAd();
    // Robolectric records the start request instead of launching it, so the test takes the intent
    // and builds the ProxyActivity itself.
    Intent intent = shadowOf(Runs.app()).getNextStartedActivity();
    ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
    Runs.await("onShowAd", () -> has("show"));
    return activity;
  }

  /** The ad server's seat "video" of the stand-in's live settings. */
  public static JSONObject videoSeat(AdServer server) throws JSONException {
    // Only the first entry of the seat's videos array.
    return server.settings().getJSONObject("loadAd").getJSONObject("seats").getJSONObject("video")
        .getJSONArray("videos").getJSONObject(0);
  }

  /** Sets the device's active network (Robolectric's own reads as mobile 2G). */
  public static void network(int type, int subtype) {
    ConnectivityManager cm = (ConnectivityManager) Runs.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Reports the given type and subtype as a connected, available network.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
        subtype, true, NetworkInfo.State.CONNECTED));
  }

  public static android.widget.VideoView player(Activity activity) {
    // The first VideoView found under the activity's window.
    return find(activity.getWindow().getDecorView(), android.widget.VideoView.class);
  }

  /** Waits for ready or an error, lets late calls come, and gives all that was heard. */
  public List<String> end() {
    // Returns on the first "ready" or "error", then settle() collects callbacks that arrive after
    // it.
    Runs.await("load result", () -> has("ready") || has("error"));
    Runs.settle();
    return calls;
  }

  /**
   * Matches by prefix, so has("error") finds "error 10003 …" and has("tick") finds any tick.
   */
  public boolean has(String call) {
    for (String c : calls) {
      if (c.startsWith(call)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onRequestAd() {
    calls.add("request");
  }

  @Override
  public <T extends NGAdController> void onReadyAd(T adController) {
    // The controller is set before "ready" is added, so anyone waiting for "ready" finds it
    // already there.
    controller = adController;
    calls.add("ready");
  }

  @Override
  public void onShowAd() {
    calls.add("show");
  }

  @Override
  public void onClickAd() {
    calls.add("click");
  }

  @Override
  public void onCloseAd() {
    calls.add("close");
  }

  @Override
  public void onErrorAd(int code, String msg) {
    // Code and message are joined by spaces; a null message prints as "null".
    calls.add("error " + code + " " + msg);
  }

  @Override
  public void onCompletedAd() {
    calls.add("completed");
  }

  @Override
  public void onTimeTickAd(long millisUntilFinished) {
    calls.add("tick " + millisUntilFinished);
  }
}
