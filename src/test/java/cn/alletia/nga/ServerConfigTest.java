/*
 * Tests that the systemConfig in the init answer changes how loads run. dspConfig limits how many
 * load requests a failing load makes and how long a load may take. requestCtrlConfig refuses
 * listed positions and spaces out loads. start() keeps a live reference to systemConfig, so each
 * test writes its config there before Runs.init, and the init answer carries it.
 */
package cn.alletia.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.plugin.Ads;

/** dspConfig and requestCtrlConfig of the init answer change what the SDK does. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
  private final AdSdkImpl sdk = new AdSdkImpl();
  private AdServer server;
  private JSONObject systemConfig;
  private Activity activity;

  @Before
  public void start() throws Exception {
    server = Runs.server();
    // A reference into the server's live settings, so puts on it change the next init answer.
    systemConfig = server.settings().getJSONObject("init").getJSONObject("systemConfig");
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void release() {
    Runs.release(sdk);
  }

  @Test
  public void dspConfigBoundsServerRetriesAndLoadTime() throws Exception {
    // At most 3 load requests per load, and 2000 ms before a load is cut off.
    systemConfig.put("dspConfig", new JSONObject().put("maxRetryCount", 3).put("maxLoadTime", 2000));
    JSONObject load = server.settings().getJSONObject("loadAd");
    // Clears 3rdsdks so no second platform remains, and asks the SDK to retry.
    load.put("needRetry", true).put("3rdsdks", new JSONObject()).remove("retry");
    Runs.init(sdk, "1000000001");

    // every answer's only platform fails: the server is asked maxRetryCount times, then the caller hears it
    List<String> heard = LoadRulesTest.banner(sdk, activity, "pos-1", LoadRulesTest.failingAdds(activity, 9)).end();
    // The caller hears only the final error. Its message is the "no room" thrown by the failing
    // container.
    assertEquals(Arrays.asList("request", "error 10003 no room"), heard);
    List<AdServer.Received> loads = server.received("sdk.ad.load");
    // Three requests, matching maxRetryCount.
    assertEquals(3, loads.size());
    // The first request names no failed platform; each retry names platform "1".
    assertFalse(loads.get(0).json.getJSONObject("data").has("failPlatformId"));
    assertEquals("1", loads.get(1).json.getJSONObject("data").getString("failPlatformId"));
    assertEquals("1", loads.get(2).json.getJSONObject("data").getString("failPlatformId"));

    // a platform that never answers: the load ends at maxLoadTime
    Ads silent = LoadRulesTest.banner(sdk, activity, "pos-1", new FrameLayout(activity));
    // The fourth request overall is this load's, after the three above.
    Runs.await("load request", () -> server.received("sdk.ad.load").size() == 4);
    // Advances the looper clock to 1900 ms, short of the 2000 ms limit.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
    Runs.settle();
    // Still only "request": no timeout before maxLoadTime.
    assertEquals(Arrays.asList("request"), silent.calls);
    // A further 200 ms brings the total to 2100 ms, past 2000, so the timeout fires.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertEquals(Arrays.asList("request", "error 10003 load ad over time"), silent.end());
  }

  @Test
  public void requestCtrlConfigDisablesPositionsAndSpacesRequests() throws Exception {
    // Loads for "pos-off" are refused, and loads must be at least 500 ms apart.
    systemConfig.put("requestCtrlConfig", new JSONObject("{\"enable\":true,\"disabledPosIds\":[\"pos-off\"],\"requestTimeGap\":500}"));
    Runs.init(sdk, "1000000001");

    // Refused with 10002 and no "request", so no request went to the server.
    assertEquals(Arrays.asList("error 10002 Receive Ad Failed"),
        LoadRulesTest.banner(sdk, activity, "pos-off", new FrameLayout(activity)).calls);
    // the disabled position did not start the gap; the first load does, for every banner position
    assertEquals(Arrays.asList("request"), LoadRulesTest.banner(sdk, activity, "pos-1", new FrameLayout(activity)).calls);
    // Refused even though pos-2 is a different position, because the gap counts from the pos-1
    // load.
    assertEquals(Arrays.asList("error 10005 load too frequently"),
        LoadRulesTest.banner(sdk, activity, "pos-2", new FrameLayout(activity)).calls);
    Thread.sleep(500); // the gap is wall-clock time: System.currentTimeMillis is not Robolectric's clock
    // After 500 ms of wall time the same position loads.
    assertEquals(Arrays.asList("request"), LoadRulesTest.banner(sdk, activity, "pos-2", new FrameLayout(activity)).calls);
    // Only pos-1 and the later pos-2 reached the server; refused loads sent nothing.
    Runs.await("two load requests", () -> server.received("sdk.ad.load").size() == 2);
  }
}
