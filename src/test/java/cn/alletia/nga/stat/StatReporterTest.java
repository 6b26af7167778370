/*
 * Exercises StatReporter from counting to upload against an AdServer under Robolectric. Lines are
 * counted, flushed into encoded database rows split by type, uploaded when a tick runs, and
 * deleted once the server accepts them. The reporter is a singleton that outlives each SDK run, so
 * each test plays the thread's tick by hand and releases its SDK afterwards. The other cases check
 * that failed uploads keep their rows, that week-old rows are purged, and that an answer with no
 * body still reaches the network callback.
 */
package cn.alletia.nga.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdServer;
import cn.alletia.nga.Runs;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.ad.SdkManager;
import cn.alletia.nga.api.ApiUrls;
import cn.alletia.nga.net.codec.ByteCodec;
import cn.alletia.nga.net.request.ApiResponse;
import cn.alletia.nga.request.ApiRequests;
import cn.alletia.nga.request.NetCallback;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.stat.store.StatRecord;

/**
 * StatThread ticks on real time (10 s sleeps, intervals of 30 s and 120 s), so a test plays
 * a tick itself: flushCounts, then uploadStats for the types the thread uploads (1 and 2).
 */
@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {
  static final String APP = "appId=1000000777`"; // lines of these tests, apart from other runs' lines
  private AdSdkImpl sdk;

  /**
   * sdk stays null when a test fails before starting one, and then there is nothing to release.
   */
  @After
  public void release() {
    if (sdk != null) {
      Runs.release(sdk);
    }
  }

  /** The log lines of every stat upload the stand-in received. */
  public static List<String> uploaded(AdServer server) {
    List<String> lines = new ArrayList<>();
    for (AdServer.Received r : server.received("sdk.stat.upload")) {
      // Lines are collected in order from each upload's data.logs array, across all uploads
      // received so far.
      JSONArray logs = r.json.optJSONObject("data").optJSONArray("logs");
      for (int i = 0; i < logs.length(); i++) {
        lines.add(logs.optString(i));
      }
    }
    return lines;
  }

  /** The count ("pv=", else 1) of the uploaded lines holding every part. */
  static int uploadedCount(AdServer server, String... parts) {
    int pv = 0;
    for (String line : uploaded(server)) {
      boolean all = true;
      for (String part : parts) {
        all &= line.contains(part);
      }
      // A matching line adds the number after its last "`pv=", or 1 when it has none; a line
      // missing any part adds nothing. For example, "ct=techStat`action=t_tech`a1=x`a2=`pv=2"
      // checked for "t_tech" adds 2.
      int at = line.lastIndexOf("`pv=");
      pv += !all ? 0 : at < 0 ? 1 : Integer.parseInt(line.substring(at + 4));
    }
    return pv;
  }

  static String stored(int type) {
    StringBuilder all = new StringBuilder();
    for (StatRecord r : StatReporter.getInstance().dao.queryByType(type)) {
      // A plain "action=" in the raw bytes would mean the row was stored without encoding.
      assertFalse(new String(r.data).contains("action="));
      // Every row of the type is decoded with the shared key and joined into one string, so
      // callers can check it with contains.
      all.append(ByteCodec.decode(r.data, ByteCodec.KEY));
    }
    return all.toString();
  }

  /**
   * The flush comes first so that counted lines are rows before the two uploads read them.
   */
  static void tick() {
    StatReporter.getInstance().flushCounts();
    StatReporter.getInstance().uploadStats(1);
    StatReporter.getInstance().uploadStats(2);
  }

  static NGABannerProperties banner() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    return new NGABannerProperties(activity, "1000000777", "2000000001", null);
  }

  @Test
  public void initSendsActiveOnceAndSetup_countedLinesAreStoredEncodedUploadedAndDeleted() {
    AdServer server = Runs.server();
    sdk = Runs.initedSdk();
    Runs.settle();
    tick(); // lines sent before RUNNING went back to the counts
    String setup = "action=setup`a1=" + SdkManager.getInstance().getDeviceInfo().getUtdid();
    String active = "action=active`a1=" + SdkManager.getInstance().getDeviceInfo().getUtdid();
    // Both lines carry the device utdid, and each must arrive exactly once in the first run.
    Runs.await("active and setup", () -> uploadedCount(server, setup) == 1 && uploadedCount(server, active) == 1);
    Runs.release(sdk);

    // counted while the SDK is down, so the thread's own uploads leave the rows alone
    StatReporter reporter = StatReporter.getInstance();
    // Two identical tech lines become one line counted pv=2, which is checked after the second
    // init.
    reporter.trackStat("t_tech", "x", null);
    reporter.trackStat("t_tech", "x", null);
    // "imp" is a realtime action and goes to type 2. "t_other" goes to type 1, even though it is a
    // biz stat.
    reporter.trackBizStatNow(banner(), "imp", null);
    reporter.trackBizStatNow(banner(), "t_other", null);
    reporter.trackStatNow("t_now"); // kept, as the "active" of a run that is not RUNNING yet
    reporter.flushCounts();
    // realtime actions are type 2, the rest type 1; both kept encoded
    assertTrue(stored(1).contains("ct=techStat`action=t_tech`a1=x`a2=`"));
    assertTrue(stored(1).contains("`action=t_other`"));
    assertTrue(stored(2).contains("ct=bizStat`action=imp`"));
    assertFalse(stored(2).contains("t_other"));

    // The second run uploads the rows kept while the SDK was down. It sends setup again, for a
    // total of 2, but not active, which stays at 1.
    sdk = Runs.initedSdk();
    Runs.settle();
    tick();
    Runs.await("upload", () -> uploadedCount(server, "ct=bizStat`action=t_other`") > 0
        && uploadedCount(server, "ct=bizStat`action=imp`", APP) > 0);
    assertTrue(uploaded(server).contains("ct=techStat`action=t_tech`a1=x`a2=`pv=2"));
    assertTrue(uploaded(server).contains("ct=techStat`action=t_now`pv=1"));
    assertEquals(2, uploadedCount(server, setup));
    assertEquals(1, uploadedCount(server, active));
    // Rows are deleted only after an accepted upload answers, so the test waits for that instead
    // of checking at once.
    Runs.await("rows deleted", () -> stored(1).isEmpty() && stored(2).isEmpty());
  }

  @Test
  public void failedUploadsKeepRowsAndRequeueImmediateLines_oldRowsArePurged() throws Exception {
    AdServer server = Runs.server();
    sdk = Runs.initedSdk();
    StatReporter reporter = StatReporter.getInstance();
    // From here every stat upload gets a 500, so none is accepted.
    server.settings().getJSONObject("stat").put("status", 500);
    // trackBizStat sends the click at once instead of waiting for the counts.
    reporter.trackBizStat(banner(), "click", null);
    Runs.await("immediate click sent", () -> uploadedCount(server, "ct=bizStat`action=click`", APP) == 1);
    reporter.trackStat("t_kept");
    // The timestamp is seven days and one second old, so it is past the age the purge removes.
    long old = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L - 1000;
    // The row data is a JSON map from line to count, encoded the same way as the reporter's own
    // rows.
    byte[] oldData = ByteCodec.encode("{\"ct=techStat`action=t_old`\":1}".getBytes(), ByteCodec.KEY);
    reporter.dao.insert(new StatRecord(0, oldData, 1, old));
    // The failed immediate send puts the click back into the counts, so the test flushes
    // repeatedly until it shows up as a type 2 row carrying the app id.
    Runs.await("failed click requeued", () -> {
      reporter.flushCounts();
      return stored(2).contains("action=click`") && stored(2).contains(APP);
    });
    // The baseline lets the wait count two new uploads, one for each type the tick sends.
    int before = server.received("sdk.stat.upload").size();
    tick();
    Runs.await("failed uploads", () -> server.received("sdk.stat.upload").size() >= before + 2);
    Runs.settle();
    // Both failed uploads leave their rows in place, while the old row is purged during the same
    // tick.
    assertTrue(stored(1).contains("t_kept") && stored(2).contains("action=click`"));
    assertFalse(stored(1).contains("t_old"));

    server.reset(); // stat status 200 again
    tick();
    // Once the server answers 200, the same tick uploads the kept rows and then removes them.
    Runs.await("rows deleted", () -> stored(1).isEmpty() && stored(2).isEmpty());
    assertTrue(uploaded(server).contains("ct=techStat`action=t_kept`pv=1"));
    assertTrue(uploadedCount(server, "ct=bizStat`action=click`", APP) > 0);
  }

  /** An answer with no body, such as 204, reaches the upload's callback with its status. */
  @Test
  public void anAnswerWithoutBodyReachesTheCallbackWithItsStatus() throws Exception {
    AdServer server = Runs.server();
    sdk = Runs.initedSdk();
    // A 204 has no body; the callback must still be onResponse with that status, not onFailure,
    // which would set -1.
    server.settings().getJSONObject("stat").put("status", 204);
    AtomicInteger status = new AtomicInteger();
    ApiRequests.postAsync(ApiUrls.STAT_URL, new JSONObject(), new NetCallback() {
      @Override
      public void onResponse(ApiResponse response) {
        status.set(response.getStatusCode());
      }

      @Override
      public void onFailure(Exception e) {
        status.set(-1);
      }
    });
    // 0 means no callback has run yet, because a reply always writes either the status or -1.
    Runs.await("answer", () -> status.get() != 0);
    assertEquals(204, status.get());
  }
}
