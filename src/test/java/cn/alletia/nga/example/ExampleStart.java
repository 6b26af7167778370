package cn.alletia.nga.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cn.alletia.nga.Runs;
import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.plugin.tit.Page;
import cn.alletia.nga.plugin.tit.core.AdWebView;

/**
 * Starts the SDK example under Robolectric against the ad-server stand-in (README: the example's
 * start command), for the ad kind in the system property example.kind, printing the log. It checks
 * nothing. The ad page's script does not run here, so for a web ad this start plays the page's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.SeenWebView.class)
public class ExampleStart {

  @Test
  public void start() throws Exception {
    Runs.server();
    String kind = System.getProperty("example.kind", "banner");
    // Counting pages first makes next(before) return the example's page and not an earlier one.
    int before = Page.seen();
    Robolectric.buildActivity(ExampleActivity.class,
        new Intent(Runs.app(), ExampleActivity.class).putExtra("kind", kind)).setup();
    if ("banner".equals(kind) || "insert".equals(kind)) {
      WebView page = Page.next(before);
      // The page events must name the first seat's impId.
      String impId = new JSONObject(((AdWebView) page).getAdData()).getJSONObject("data")
          .getJSONArray("seatbids").getJSONObject(0).getString("impId");
      // Events are sent in the order a page reports them: loaded, ready, shown.
      Page.event(page, "AdLoadSucc", impId);
      Page.event(page, "AdReady", impId);
      Page.event(page, "AdShow", impId);
    } else if ("video".equals(kind)) {
      // Robolectric only records the started ProxyActivity, so it is built here from the recorded
      // intent.
      Runs.await("the video screen", () -> shadowOf(Runs.app()).peekNextStartedActivity() != null);
      Robolectric.buildActivity(ProxyActivity.class, shadowOf(Runs.app()).getNextStartedActivity()).setup();
    } else {
      // Other kinds get six seconds of main-looper time for their timed callbacks.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }
    Runs.settle();
  }
}
