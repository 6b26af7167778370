/*
 * Queues an ad's APK with the system DownloadManager, reports each step as an ad event and, on
 * success, passes the stored file to ApkInstaller. startDownload enqueues the request, then
 * listens for the completion broadcast of that one download id. That listener checks the final
 * status and either reports completion and starts the install, or reports failure.
 * startDownloadFromAd builds a minimal record for a page URL, and report turns any record plus
 * event type into an AdEvent.
 */
package cn.alletia.nga.plugin.tit.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.plugin.adevent.AdEventType;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.stat.AdEventReporter;

/**
 * Downloads an ad's APK with the system DownloadManager and hands the finished file to
 * ApkInstaller. Each step is reported as an ad event (stat and tracking URLs) of the record's ad.
 */
public final class DownloadLauncher {
    static final Logger LOG = Logger.getLogger(DownloadLauncher.class.getName());

    private DownloadLauncher() {
    }

    public static void startDownload(final Context context, final DownloadRecord record) {
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId;
        try {
            Uri uri = Uri.parse(record.url);
            String fileName = uri.getLastPathSegment();
            // A URL whose last segment is missing or lacks ".apk" gets a name made from the
            // current time in milliseconds plus ".apk", so the saved file always ends in .apk.
            if (TextUtils.isEmpty(fileName) || !fileName.endsWith(".apk")) {
                fileName = System.currentTimeMillis() + ".apk";
            }
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Without a record title, the notification shows the file name.
            request.setTitle(TextUtils.isEmpty(record.title) ? fileName : record.title);
            request.setMimeType(DownloadConfig.APK_MIME_TYPE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file goes into the app's own external Downloads directory.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadId = manager.enqueue(request);
        } catch (Exception e) {
            LOG.error(e);
            // Any error while building or enqueuing reports AdDownloadFail, and no listener is
            // registered.
            report(record, AdEventType.AdDownloadFail);
            return;
        }
        report(record, AdEventType.AdDownload);

        // The receiver is registered on the application context, so it does not depend on the
        // calling activity staying alive.
        final Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE is sent for every finished download, so other ids, or a
                // missing id read as -1, are skipped.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // Unregistering at the first matching broadcast means each download is handled
                // exactly once.
                appContext.unregisterReceiver(this);
                if (getStatus(manager, downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    report(record, AdEventType.AdDownloadComplete);
                    // The original context is passed so the installer can use it if it is still a
                    // live activity.
                    ApkInstaller.install(context, record, manager.getUriForDownloadedFile(downloadId));
                } else {
                    report(record, AdEventType.AdDownloadFail);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android 13 the export flag can be passed. The broadcast comes from the system
        // download service, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Downloads a URL that a page of this web view opened and that turned out to be an APK.
     */
    public static void startDownloadFromAd(AdWebView webView, String url) {
        // A page-opened download has no app id, title, size or checksums. Without a title, the
        // notification falls back to the file name.
        DownloadRecord record = new DownloadRecord(0, null, url, 0L, null, null);
        // The impId query parameter ties the download to the impression. When the parameter is
        // absent it is null, and report leaves it out.
        record.impId = Uri.parse(url).getQueryParameter("impId");
        record.properties = webView.getProperties();
        startDownload(webView.getContext(), record);
    }

    private static int getStatus(DownloadManager manager, long downloadId) {
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            // Returns -1 when the query finds no row. That value never equals STATUS_SUCCESSFUL,
            // so it counts as a failed download.
            return cursor != null && cursor.moveToFirst()
                ? cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Every event carries the url. impId and pkgName are added only when they are non-empty, and
     * the event is reported against the record's ad properties.
     */
    static void report(DownloadRecord record, AdEventType type) {
        AdEvent event = new AdEvent(type);
        event.putExtra("url", record.url);
        if (!TextUtils.isEmpty(record.impId)) {
            event.putExtra("impId", record.impId);
        }
        if (!TextUtils.isEmpty(record.pkgName)) {
            event.putExtra("pkgName", record.pkgName);
        }
        AdEventReporter.getInstance().report(record.properties, event);
    }
}
