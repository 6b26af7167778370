/*
 * Robolectric tests of the SDK's init against a local AdServer. They check that a successful init
 * fetches the config and readies the cipher, and that each failure reports once and leaves init
 * free to retry. They also check that debug mode lets trace lines through and that uninit followed
 * by init fetches the config again. All tests share the sdk field, which Runs.release frees after
 * each one.
 */
package cn.alletia.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.net.codec.RequestCipher;
import cn.alletia.nga.request.FeedbackReporter;
import cn.alletia.nga.util.CipherUtil;
import cn.ninegame.library.util.log.Logger;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
  private final AdSdkImpl sdk = new AdSdkImpl();

  @After
  public void release() {
    Runs.release(sdk);
  }

  @Test
  public void initFetchesTheConfigAndReadiesTheCipher() {
    AdServer server = Runs.server();
    assertEquals("success", Runs.init(sdk, "1000000001"));
    // t_url is built from this server's base URL, which shows the config came from the init
    // response and not from a default.
    assertEquals(server.baseUrl() + "template", SdkManager.getInstance().getAdCore().getString("t_url"));
    assertNotNull(SdkManager.getInstance().getAdCore().getString("rk"));
    assertEquals(1, server.received("sdk.sys.init").size());
    // The appId sent is the one passed to init, read from the "data" object of the decoded
    // request.
    assertEquals("1000000001", server.received("sdk.sys.init").get(0).json.optJSONObject("data").optString("appId"));
    // An all-zero buffer is rejected with DecodeException instead of being returned as plain text.
    assertThrows(RequestCipher.DecodeException.class, () -> CipherUtil.decodeResponse(new byte[15]));
  }

  /** Every init callback, so that a second one shows. */
  private List<String> initCalls(String appId) {
    // A thread-safe list, because the callback may arrive on another thread while the test thread
    // reads the list.
    final List<String> calls = new CopyOnWriteArrayList<>();
    sdk.init(Runs.app(), appId, new NGASDK.InitCallback() {
      @Override
      public void success() {
        calls.add("success");
      }

      @Override
      public void fail(Throwable e) {
        calls.add("fail");
      }
    });
    Runs.await("init result", () -> !calls.isEmpty());
    // Settling after the first result lets a stray second callback land in the list too, so
    // "[fail]" proves exactly one callback.
    Runs.settle();
    return calls;
  }

  @Test
  public void initFailsOnceOnEmptyAppIdRefusalAndNoServer() throws Exception {
    AdServer server = Runs.server();
    assertEquals("[fail]", initCalls("").toString());
    // A null callback must not throw. The zero count then shows that neither empty-appId call
    // reached the server.
    sdk.init(Runs.app(), "", null); // no callback to tell
    assertEquals(0, server.received("sdk.sys.init").size());
    // The server answers init with a refusal code instead of success.
    server.settings().getJSONObject("init").put("code", "40010000");
    assertEquals("[fail]", initCalls("1000000001").toString());
    // With the server gone, the request fails at the network level rather than by a server answer.
    AdServer.stop();
    assertEquals("[fail]", initCalls("1000000001").toString());
    // each failure leaves the SDK free to init again
    Runs.server();
    assertEquals("[success]", initCalls("1000000001").toString());
  }

  @Test
  public void debugModeLetsTraceLinesThrough() throws Exception {
    // Called both here and in finally, so the test starts and leaves with the same logger levels.
    Logger.setLevels(null);
    try {
      JSONArray urls = new JSONArray().put(Runs.server().baseUrl() + "track/imp");
      Runs.init(sdk, "1000000001");
      // a tracking URL that can't be reached is logged at TRACE
      AdServer.stop();
      // Without debug mode, the unreachable URL must leave no VERBOSE line under the tag
      // FeedbackReporter.
      FeedbackReporter.reportArray(null, urls);
      Runs.settle();
      assertFalse(traced());
      sdk.setDebugMode(true);
      FeedbackReporter.reportArray(null, urls);
      Runs.await("a TRACE line", this::traced);
    } finally {
      Logger.setLevels(null);
      // Restarts the server stopped above, for the tests that follow.
      AdServer.start();
    }
  }

  private boolean traced() {
    // Trace output shows up in ShadowLog as Log.VERBOSE.
    return ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.VERBOSE && "FeedbackReporter".equals(l.tag));
  }

  @Test
  public void uninitThenInitAgainFetchesTheConfigAgain() {
    AdServer server = Runs.server();
    assertEquals("success", Runs.init(sdk, "1000000001"));
    // uninit must drop the AdCore, so the next init cannot reuse the old config.
    sdk.uninit();
    assertNull(SdkManager.getInstance().getAdCore());
    assertEquals("success", Runs.init(sdk, "1000000002"));
    assertTrue(SdkManager.getInstance().isRunning());
    assertEquals(server.baseUrl() + "template", SdkManager.getInstance().getAdCore().getString("t_url"));
    // A second init request carrying the new appId shows the config was fetched again, not served
    // from a cache.
    assertEquals(2, server.received("sdk.sys.init").size());
    assertEquals("1000000002", server.received("sdk.sys.init").get(1).json.optJSONObject("data").optString("appId"));
  }
}
