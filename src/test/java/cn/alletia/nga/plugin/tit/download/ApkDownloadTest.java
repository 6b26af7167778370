/*
 * Robolectric tests of app downloads started from video ads. playVideo sets the video seat's click
 * URL, then loads and shows the ad; clickVideo clicks its video. requested, request, finish and
 * ended read and drive the shadow DownloadManager and send the completion broadcast the system
 * would send. The tests check that only a package URL becomes a download, that each download and
 * install stage hits its tracking path, and that a download ending after the ad's activity has
 * gone falls back to a plain ACTION_VIEW installer.
 */
package cn.alletia.nga.plugin.tit.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import adserver.AdServer;
import cn.alletia.nga.Runs;
import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.ad.AdSdkImpl;
import cn.alletia.nga.plugin.Ads;
import cn.alletia.nga.plugin.tit.Page;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.core.InterstitialActivity;
import cn.alletia.nga.plugin.tit.widget.VideoAdLayout;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
  private AdServer server;
  private AdSdkImpl sdk;
  private ProxyActivity activity;

  @After
  public void release() {
    // sdk stays null if playVideo failed before the SDK was initialised.
    if (sdk != null) {
      Runs.release(sdk);
    }
  }

  private static DownloadManager downloads() {
    return (DownloadManager) Runs.app().getSystemService(Context.DOWNLOAD_SERVICE);
  }

  /** The id of the latest download the system was asked for, once there are count of them. */
  private static long requested(int count) {
    // After waiting for exactly count requests, every row is scanned and the largest COLUMN_ID
    // kept, so with ids 1 and 2 this returns 2; it relies on ids growing with each request.
    Runs.await("download " + count, () -> shadowOf(downloads()).getRequestCount() == count);
    long id = -1;
    try (Cursor cursor = downloads().query(new DownloadManager.Query())) {
      while (cursor.moveToNext()) {
        id = Math.max(id, cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
      }
    }
    return id;
  }

  private static ShadowDownloadManager.ShadowRequest request(long id) {
    return shadowOf(shadowOf(downloads()).getRequest(id));
  }

  /** The system's broadcast for a download that ended with this status. */
  private static void finish(long id, int status) {
    // The status is set before the broadcast so that the SDK sees it when it queries the download
    // on receipt.
    request(id).setStatus(status);
    ended(id);
  }

  private static void ended(long id) {
    Runs.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    // Settling lets the receiver's work, and any tracking it starts, run before the test checks.
    Runs.settle();
  }

  private int tracked(String path) {
    return server.received("/track/" + path).size();
  }

  /** Shows a video ad whose click opens this path of the stand-in. */
  private Ads playVideo(String clickPath) throws Exception {
    server = Runs.server();
    // The seat's clickUrl decides whether the click downloads or opens a page.
    Ads.videoSeat(server).put("clickUrl", server.baseUrl() + clickPath);
    sdk = Runs.initedSdk();
    Ads ads = Ads.loadVideo(sdk);
    activity = ads.showVideo();
    return ads;
  }

  private void clickVideo() {
    Ads.find(activity.getWindow().getDecorView(), VideoAdLayout.class).getVideoContainer().performClick();
  }

  @Test
  public void aClickOnADownloadableVideoDownloadsAndInstallsTheApp() throws Exception {
    playVideo("apk/game.apk?impId=imp-apk");
    clickVideo();
    long id = requested(1);
    assertEquals(server.baseUrl() + "apk/game.apk?impId=imp-apk", request(id).getUri().toString());
    assertEquals(DownloadConfig.APK_MIME_TYPE, request(id).getMimeType());
    // download_start is tracked once the request is queued.
    Runs.await("download tracked", () -> tracked("download_start") == 1);

    finish(id, DownloadManager.STATUS_SUCCESSFUL);
    // On success the installer is started for a result from the ad's activity.
    ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.intent.getAction());
    assertTrue(install.requestCode >= 0x800);
    // Answering RESULT_OK lets the SDK report the install as finished.
    shadowOf(activity).receiveResult(install.intent, Activity.RESULT_OK, null);
    // One successful download produces download_finish, install_start and install_finish once
    // each.
    Runs.await("install tracked", () -> tracked("download_finish") == 1 && tracked("install_start") == 1
        && tracked("install_finish") == 1);
  }

  @Test
  public void onlyAnAndroidPackageIsDownloaded() throws Exception {
    playVideo("template?landing=1");
    clickVideo();
    Runs.await("in-app page", () -> shadowOf(Runs.app()).peekNextStartedActivity() != null);
    Intent page = shadowOf(Runs.app()).getNextStartedActivity();
    assertEquals(InterstitialActivity.class.getName(), page.getStringExtra("className"));
    // A landing-page URL opens an in-app page and queues no download.
    assertEquals(0, shadowOf(downloads()).getRequestCount());
  }

  @Test
  public void pageDownloadsKeepTheirAppAndReportEachOutcome() throws Exception {
    Ads ads = playVideo("template?landing=1");
    // Completing the video shows the end page, whose bridge the downloads below go through.
    shadowOf(Ads.player(activity)).getOnCompletionListener().onCompletion(null);
    Runs.await("completed", () -> ads.has("completed"));
    AdWebView endPage = Ads.find(activity.getWindow().getDecorView(), AdWebView.class);
    JSONObject app = new JSONObject().put("url", server.baseUrl() + "apk/game.apk").put("appName", "Game")
        .put("pkgName", "com.example.game").put("impId", "imp-video-1");

    Page.call(endPage, "downloadApp", app);
    long failed = requested(1);
    // The download's title is the appName the page gave.
    assertEquals("Game", request(failed).getTitle().toString());
    // A completion broadcast for an id that was never requested must change nothing; the zero
    // count below confirms it.
    ended(failed + 100);
    // A failed download reports only download_stop, with no finish or install tracking.
    finish(failed, DownloadManager.STATUS_FAILED);
    Runs.await("failure tracked", () -> tracked("download_stop") == 1);
    Runs.settle();
    assertEquals(0, tracked("download_finish") + tracked("install_start"));

    Page.call(endPage, "downloadApp", app);
    finish(requested(2), DownloadManager.STATUS_SUCCESSFUL);
    ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
    // Cancelling the installer reports install_cancel.
    shadowOf(activity).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
    Runs.await("cancel tracked", () -> tracked("install_cancel") == 1);

    // the ad has gone when its download ends: the installer starts on its own
    Page.call(endPage, "downloadApp", app);
    long late = requested(3);
    // With the activity finished, no activity is left to start the installer for a result, so it
    // is started from the application as ACTION_VIEW with the package MIME type.
    activity.finish();
    finish(late, DownloadManager.STATUS_SUCCESSFUL);
    Intent installer = shadowOf(Runs.app()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, installer.getAction());
    assertEquals(DownloadConfig.APK_MIME_TYPE, installer.getType());
    // install_start reaches 2: one from the second download and one from this one, none from the
    // failed first.
    Runs.await("installs tracked", () -> tracked("install_start") == 2);
  }
}
