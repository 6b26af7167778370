/*
 * The singleton's task list is guarded by the queue's own monitor. add and remove take it as
 * synchronized methods, and the receiver takes it by locking TaskQueue.this. The completion side
 * runs only through the system PACKAGE_ADDED broadcast, matched against each queued task by
 * package name.
 */
package com.jalnoren.util.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.jalnoren.app.App;
import com.jalnoren.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The install queue. add opens the system installer for the task's APK (onStart) and keeps the task
 * until its package is added to the system (onComplete) or it is removed.
 */
public class TaskQueue {

    private final List<PackageTask> tasks = new ArrayList<>();
    private PackageAddedReceiver receiver;

    private static class Holder {
        private static final TaskQueue INSTANCE = new TaskQueue();
    }

    public static TaskQueue getInstance() {
        return Holder.INSTANCE;
    }

    private TaskQueue() {
    }

    public synchronized void add(PackageTask task) {
        // The receiver is registered on the application once, on the first add, so all tasks share
        // one receiver.
        if (receiver == null) {
            receiver = new PackageAddedReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            App.getInstance().registerReceiver(receiver, filter);
        }
        // Removing first keeps an equal task in the list only once and moves it to the end, now
        // holding the newly passed object and its listener.
        tasks.remove(task);
        tasks.add(task);
        // onStart fires before the installer is launched. If the launch then fails, the listener
        // has already heard onStart while the task is dropped again.
        if (task.getListener() != null) {
            task.getListener().onStart(task);
        }
        // Launch errors are caught, for example no activity to handle the intent or a file outside
        // the FileProvider paths. The task then leaves the queue instead of waiting forever.
        try {
            App.getInstance().startActivity(installIntent(App.getInstance(), new File(task.getPath())));
        } catch (Exception e) {
            Logger.error("install failed to start: " + e);
            tasks.remove(task);
        }
    }

    public synchronized void remove(PackageTask task) {
        tasks.remove(task);
    }

    private static Intent installIntent(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // res/xml/apk_paths.xml, the provider declared in the manifest.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    private class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a broadcast URI such as "package:com.example.app", the scheme-specific part is
            // the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            List<PackageTask> done = new ArrayList<>();
            // Matches are collected under the lock and the listeners are called after it is
            // released, so a slow listener never blocks other threads' add or remove. Every queued
            // task for that package completes, even if several had different paths.
            synchronized (TaskQueue.this) {
                for (Iterator<PackageTask> it = tasks.iterator(); it.hasNext(); ) {
                    PackageTask task = it.next();
                    if (packageName.equals(task.getPackageName())) {
                        it.remove();
                        done.add(task);
                    }
                }
            }
            for (PackageTask task : done) {
                if (task.getListener() != null) {
                    task.getListener().onComplete(task);
                }
            }
        }
    }
}
