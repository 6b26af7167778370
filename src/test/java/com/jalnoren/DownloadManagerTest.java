/*
 * Drives the app's DownloadManager over Robolectric's system DownloadManager. Starting a task
 * shows a toast and enqueues a request with the task's URL and file path. Completion broadcasts
 * then reach the TaskStatusListener. A valid APK already on disk completes without a new request,
 * a task already known is not enqueued twice, and a non-HTTP URL opens a market page instead.
 */
package com.jalnoren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalnoren.app.App;
import com.jalnoren.util.download.DownloadManager;
import com.jalnoren.util.download.DownloadTask;
import com.jalnoren.util.download.TaskStatusListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** APK downloads through the system DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
  private final List<String> events = new ArrayList<>();
  private final TaskStatusListener listener = new TaskStatusListener() {
    @Override
    public void onComplete(DownloadTask task) {
      events.add("complete " + task.getFileName());
    }

    @Override
    public void onResume(DownloadTask task) {
      events.add("resume " + task.getFileName());
    }

    @Override
    public void onFailed(DownloadTask task) {
      events.add("failed " + task.getFileName());
    }
  };
  private DownloadManager downloads;
  private ShadowDownloadManager system;

  @Before
  public void rebind() throws Exception {
    // The singletons are rebound before each test so that earlier tests' downloads and receivers
    // do not leak in.
    downloads = Host.rebind();
    system = shadowOf((android.app.DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE));
  }

  private DownloadTask task(String url, String name) {
    // The task's title is the upper-case name, which Host.downloadId searches for, and its file
    // name is the name itself.
    return new DownloadTask(url, name.toUpperCase(), name, listener);
  }

  private static void complete(long id) {
    Host.broadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
  }

  private static String toast() {
    // Toasts are posted to the main looper, so it is run dry before the latest one is read.
    shadowOf(Looper.getMainLooper()).idle();
    return ShadowToast.getTextOfLatestToast();
  }

  /**
   * With apk set, a zip holding only a manifest entry is written. Without it, plain bytes are
   * written that are not a zip.
   */
  private static void write(String path, boolean apk) throws IOException {
    new File(path).getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(path)) {
      if (!apk) {
        out.write("partial".getBytes());
        return;
      }
      ZipOutputStream zip = new ZipOutputStream(out);
      zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
      zip.finish();
    }
  }

  @Test
  public void startDownloadEnqueuesAndCompletes() throws IOException {
    DownloadTask task = task("http://localhost/puzzle.apk", "puzzle");
    downloads.startDownload(task);
    assertEquals("^_^ Ready to download", toast());
    long id = Host.downloadId("PUZZLE");
    assertEquals("http://localhost/puzzle.apk", shadowOf(system.getRequest(id)).getUri().toString());
    assertEquals(task.getFilePath(), shadowOf(system.getRequest(id)).getDestination().getPath());
    complete(id);
    // A single completion broadcast reports a failure and then a completion, in that order.
    assertEquals(asList("failed puzzle", "complete puzzle"), events);

    // With a valid APK already at the task's path, a new start completes at once and adds no
    // request.
    write(task.getFilePath(), true);
    downloads.startDownload(task("http://localhost/puzzle.apk", "puzzle"));
    assertEquals(asList("failed puzzle", "complete puzzle", "complete puzzle"), events);
    assertEquals(1, system.getRequestCount());
  }

  @Test
  public void repeatsUnknownIdsAndFailedEnqueues() throws IOException {
    DownloadTask task = task("http://localhost/coloring.apk", "coloring");
    downloads.startDownload(task);
    // An id the manager never enqueued must not trigger any callback.
    complete(Host.downloadId("COLORING") + 100);
    downloads.startDownload(task); // still queued: not enqueued twice
    assertEquals("^_^ Downloading…", toast());
    assertEquals(1, system.getRequestCount());
    // After the shadow's downloads are cleared, the known task is still not enqueued again.
    ShadowDownloadManager.reset();
    downloads.startDownload(task);
    assertEquals(1, system.getRequestCount());
    // A partial non-APK file at the path still counts as downloading rather than as complete.
    write(task.getFilePath(), false);
    downloads.startDownload(task);
    assertEquals("^_^ Downloading…", toast());
    assertEquals(1, system.getRequestCount());
    assertEquals(asList("failed coloring"), events);

    ShadowDownloadManager.reset();
    // After a second clear, starting the task reports a failure and still adds no request.
    downloads.startDownload(task);
    assertEquals(asList("failed coloring", "failed coloring"), events);
    assertEquals(1, system.getRequestCount());

    // An ftp URL is not downloaded; it opens the market page for the task's name.
    downloads.startDownload(task("ftp://localhost/stories.apk", "stories"));
    Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW + " market://details?id=stories", market.getAction() + " " + market.getData());
    assertEquals(1, system.getRequestCount());
  }
}
