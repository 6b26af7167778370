/*
 * Starts installation of a downloaded APK and reports the attempt as ad events of the record's ad.
 * From a live activity, it keeps the record under a fresh request code before launching, so
 * onInstallResult can match the installer's answer to the record. Otherwise it opens a plain view
 * intent from the application context, and only the launch itself is reported.
 */
package cn.alletia.nga.plugin.tit.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;

import cn.alletia.nga.plugin.adevent.AdEventType;

/**
 * Opens the system installer for a downloaded APK. From an activity it asks for the result with a
 * request code of 0x800 or more, which the SDK's activities route to onInstallResult.
 */
public final class ApkInstaller {
    public static final int FIRST_REQUEST_CODE = 0x800;
    /**
     * Records still waiting for an installer answer, keyed by request code. Every read and write
     * of this map synchronizes on the map itself.
     */
    private static final SparseArray<DownloadRecord> pending = new SparseArray<>();
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    private ApkInstaller() {
    }

    static void install(Context context, DownloadRecord record, Uri apk) {
        DownloadLauncher.report(record, AdEventType.AdInstallStart);
        // Stays -1 on the non-activity path, so the remove in the catch finds nothing there.
        int requestCode = -1;
        try {
            Intent intent;
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setDataAndType(apk, DownloadConfig.APK_MIME_TYPE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                // The record is registered before the launch, so if startActivityForResult throws,
                // the catch removes the entry again.
                requestCode = takeRequestCode(record);
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apk, DownloadConfig.APK_MIME_TYPE);
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            }
        } catch (Exception e) {
            DownloadLauncher.LOG.error(e);
            synchronized (pending) {
                pending.remove(requestCode);
            }
            DownloadLauncher.report(record, AdEventType.AdInstallFail);
            return;
        }
        // AdInstall only means the installer was opened. Success or failure comes later through
        // onInstallResult.
        DownloadLauncher.report(record, AdEventType.AdInstall);
    }

    private static int takeRequestCode(DownloadRecord record) {
        synchronized (pending) {
            // Codes are handed out as 0x800, 0x801 and so on, in call order, under the same lock
            // as the map.
            int requestCode = nextRequestCode++;
            pending.put(requestCode, record);
            return requestCode;
        }
    }

    /**
     * The installer's answer to an install started here: success or failure of that record's ad.
     * Unknown request codes are ignored.
     */
    public static void onInstallResult(int requestCode, int resultCode, Intent data) {
        DownloadRecord record;
        synchronized (pending) {
            record = pending.get(requestCode);
            // The entry is removed, so a second answer with the same code finds no record and is
            // ignored.
            pending.remove(requestCode);
        }
        if (record != null) {
            DownloadLauncher.report(record, resultCode == Activity.RESULT_OK
                ? AdEventType.AdInstallSucc : AdEventType.AdInstallFail);
        }
    }
}
