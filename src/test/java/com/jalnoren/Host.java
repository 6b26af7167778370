package com.jalnoren;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.jalnoren.app.App;
import com.jalnoren.util.ResourceHolder;
import com.jalnoren.util.download.DownloadManager;
import com.jalnoren.util.download.TaskQueue;
import com.umeng.analytics.MobclickAgent;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the host app's tests share. The app's singletons outlive the App that Robolectric makes for
 * each test; {@link #rebind()} hands them to this test's App as a fresh process would.
 */
final class Host {
  /**
   * Only static helpers, so it is never instantiated.
   */
  private Host() {
  }

  /** Runs the main looper and the analytics thread dry, then takes what Umeng recorded. */
  static List<String> umeng() {
    // Idle first so posted events reach the analytics thread, then queue a latch behind them.
    // After 5 s the wait gives up and takes whatever was recorded.
    shadowOf(Looper.getMainLooper()).idle();
    CountDownLatch done = new CountDownLatch(1);
    ResourceHolder.execute(done::countDown);
    try {
      done.await(5, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    // Copy and clear under the list's lock, so no record lands in between and is lost.
    synchronized (MobclickAgent.RECORDED) {
      List<String> recorded = new ArrayList<>(MobclickAgent.RECORDED);
      MobclickAgent.RECORDED.clear();
      return recorded;
    }
  }

  /** The messages logged under the tag. */
  static List<String> log(String tag) {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  /** Forgets the downloads and installs of earlier tests and registers the receivers on this App. */
  static DownloadManager rebind() throws Exception {
    // Drops what earlier tests recorded.
    umeng();
    DownloadManager downloads = DownloadManager.getInstance();
    ((Map<?, ?>) field(downloads, "downloadMap").get(downloads)).clear();
    // Nulled so the system service is looked up again from this App.
    field(downloads, "downloadManager").set(downloads, null);
    BroadcastReceiver receiver = (BroadcastReceiver) field(downloads, "completeReceiver").get(downloads);
    try {
      // Throws when the receiver was registered on another App.
      App.getInstance().unregisterReceiver(receiver);
    } catch (IllegalArgumentException notOnThisApp) {
      // registered on an earlier test's App
    }
    field(downloads, "completeReceiver").set(downloads, null);
    // The private registration runs again, now against this test's App.
    java.lang.reflect.Method register = DownloadManager.class.getDeclaredMethod("registerCompleteReceiver");
    register.setAccessible(true);
    register.invoke(downloads);
    TaskQueue queue = TaskQueue.getInstance();
    ((List<?>) field(queue, "tasks").get(queue)).clear();
    field(queue, "receiver").set(queue, null);
    Field paths = FileProvider.class.getDeclaredField("sCache"); // roots of an earlier test's files dir
    paths.setAccessible(true);
    ((Map<?, ?>) paths.get(null)).clear();
    return downloads;
  }

  /** The system download with this title. */
  static long downloadId(String title) {
    android.app.DownloadManager system = (android.app.DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
    // Returns the first download with the title and closes the cursor, and fails the test when
    // there is none.
    try (Cursor cursor = system.query(new android.app.DownloadManager.Query())) {
      while (cursor.moveToNext()) {
        if (title.equals(cursor.getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TITLE)))) {
          return cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_ID));
        }
      }
    }
    throw new AssertionError("no download " + title);
  }

  /** Sends the broadcast to this test's App and lets its receivers run. */
  static void broadcast(Intent intent) {
    App.getInstance().sendBroadcast(intent);
    // Idle so the receivers have run before this returns.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Field field(Object target, String name) throws NoSuchFieldException {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }
}
