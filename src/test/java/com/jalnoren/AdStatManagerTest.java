/*
 * Checks the Umeng events AdStatManager reports as ad APKs are queued, downloaded and installed.
 * Each test first rebinds the shared singletons to this test's App. It then drives the real
 * download-complete and package-added broadcasts, and reads back events through Host.umeng, which
 * also clears them between checks.
 */
package com.jalnoren;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jalnoren.app.AppConfig;
import com.jalnoren.stat.AdStatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stats of ad APK downloads and installs. */
@RunWith(RobolectricTestRunner.class)
public class AdStatManagerTest {
  private final AdStatManager stats = AdStatManager.getInstance();

  private static void installed(String packageName) {
    Host.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
  }

  @Test
  public void downloadAndInstallReportTheStatsOfThePackage() throws Exception {
    Host.rebind();
    // The event for queueDownloadTask is labelled with the package's last segment ("puzzle"),
    // while queueDownloadUrl uses the full package name.
    stats.queueDownloadTask("http://localhost/puzzle.apk", "com.example.puzzle");
    stats.queueDownloadUrl("http://localhost/coloring.apk", "Coloring", "coloring", "com.example.coloring");
    assertEquals(asList("event D5DF1AE929D342BF75BA5DE593AE1624 puzzle",
        "event 104A9E4066991C403CE0B181EC70792E com.example.coloring"), Host.umeng());

    // Completing puzzle's system download reports two events and starts an activity typed as an
    // APK install.
    Host.broadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, Host.downloadId("com.example.puzzle")));
    assertEquals(asList("event CEBB467BBF3665B9C0884C96883893B8 puzzle",
        "event 22862B4BB7CB9A61EA7E4CAFA57E849A puzzle"), Host.umeng());
    Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("application/vnd.android.package-archive", installer.getType());

    installed("com.example.puzzle");
    // The install broadcast for the downloaded package reports one more event, again labelled with
    // the short name.
    assertEquals(asList("event 1AB17F2743BC86FA7DD09E56A7D1590B puzzle"), Host.umeng());
  }

  @Test
  public void eachAdTypeReportsItsOwnInstallEvents() throws Exception {
    Host.rebind();
    // Package files sit under the app's apks folder in the storage root.
    String apks = AppConfig.storage.rootDir + "com.sinyee.jalnoren/apks/";
    for (String name : asList("partner", "coloring", "stories", "none")) {
      stats.addPackageTask("com.example." + name, apks + name + ".apk");
    }
    // Adding four packages and removing stories reports only two events: one for coloring with its
    // full name, and one for stories with its short name.
    stats.removePackageTask("com.example.stories", apks + "stories.apk");
    assertEquals(asList("event 9AFE9AC02CE4C5F06EE80AFDFA8E075A com.example.coloring",
        "event 333A15A044209678BE5ACE259CB5372A stories"), Host.umeng());
    for (String name : asList("partner", "coloring", "stories", "none")) {
      installed("com.example." + name);
    }
    // Installs report events only for partner and coloring. Stories was removed, and "none"
    // reports nothing.
    assertEquals(asList("event 3AAA0E0B4C7D4863A1B5CE9DA9E4F3D3 com.example.partner",
        "event 9EA7A9BE9973E439E7E9EE7993A53229 com.example.coloring"), Host.umeng());
    installed("com.example.partner");
    // A second install of partner reports nothing more.
    assertEquals(emptyList(), Host.umeng());

    stats.queueDownloadTask("http://localhost/stories.apk", "com.example.stories");
    stats.queueDownloadTask("http://localhost/none.apk", "com.example.none");
    // Of these two downloads, only stories reports a download event.
    assertEquals(asList("event 7212A43813D42ADA2C0E5FC24C74A4EF stories"), Host.umeng());
  }
}
