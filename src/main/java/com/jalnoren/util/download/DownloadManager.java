/*
 * Wraps Android's system DownloadManager in a single instance that fetches APK files into the
 * app's external files directory and reports their state through each task's TaskStatusListener.
 * downloadMap links each system download id from enqueueDownload to its task. The completion
 * receiver, registered when the instance is built, uses that map to find the task for a finished
 * id and call onComplete. startDownload reuses a finished file, shows a toast while a download
 * runs, cancels and re-enqueues a paused one, or enqueues a fresh request. enqueueDownload opens
 * the market when a request fails.
 */
package com.jalnoren.util.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.jalnoren.R;
import com.jalnoren.app.App;
import com.jalnoren.app.AppConfig;
import com.jalnoren.util.DeviceUtil;
import com.jalnoren.util.Logger;
import com.jalnoren.util.MarketUtil;
import com.jalnoren.util.ResourceHolder;
import com.jalnoren.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * desc : 下载封装
 */
public class DownloadManager {
    /**
     * This is relative to the app's external files dir in setDestinationInExternalFilesDir.
     * startDownload prefixes it with AppConfig.storage.rootDir, and both must name the same file.
     */
    static final String APK_DIR = "com.sinyee.jalnoren/apks/"; //下载的apk路径

    /**
     * Fetched lazily by getDownloadManager; read it through that method, not directly.
     */
    private android.app.DownloadManager downloadManager;
    //保存下载数据
    private Map<Long, DownloadTask> downloadMap = new HashMap<>();

    /**
     * Created once by registerCompleteReceiver and kept for the instance's lifetime.
     */
    private DownloadCompleteReceiver completeReceiver;


    //采用静态内部类 方式实现单例模式
    private static class SingletonHolder {
        /**
         * The holder class is initialized on first access, so the instance and its receiver
         * registration are created once, on the first getInstance call, under the JVM's
         * class-initialization guarantee.
         */
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    //对外公开的获取实例的方法
    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //私有构造
    private DownloadManager() {
        // Registering here means completion broadcasts are received from the first getInstance
        // call on; App.getInstance() must be available by then.
        registerCompleteReceiver();
    }

    //注册下载广播
    private void registerCompleteReceiver() {
        if (completeReceiver == null) {
            completeReceiver = new DownloadCompleteReceiver();
        }
        App.getInstance().registerReceiver(completeReceiver, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    //下载完毕
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which is looked up like any other id.
            long downloadedID = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //从下载数据里面取出来当前下载任务，然后执行完毕回调事件
            DownloadTask downloadTask = downloadMap.get(downloadedID);
            // Ids not in the map, such as downloads not started through this class, only log an
            // error.
            if (downloadTask == null) {
                Logger.error("download data error");
            } else {
                TaskStatusListener listener = downloadTask.getListener();
                if (listener != null) {
                    // The entry stays in downloadMap after completion, so a later startDownload
                    // for the same task takes the known-task path and can reuse the finished file.
                    listener.onComplete(downloadTask);
                }

                Logger.log("DownloadCompleteReceiver onReceive");
                Logger.log(downloadedID + "==");
            }
        }

    }

    //获取下载管理
    private android.app.DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = (android.app.DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    /**
     * 开始下载任务
     */
    public void startDownload(DownloadTask downloadTask) {
        // Null or invalid tasks only log an error; nothing is enqueued.
        if (downloadTask != null && downloadTask.isValid()) {
            // containsValue scans all entries and compares them with DownloadTask.equals.
            if (downloadMap.containsValue(downloadTask)) { //防止重复下载
                //先看Download文件夹的可能性
                String fileSaveName = AppConfig.storage.rootDir + APK_DIR + downloadTask.getFileName() + ".apk";
                // For a task named "game", this is AppConfig.storage.rootDir +
                // "com.sinyee.jalnoren/apks/game.apk".
                File file = new File(fileSaveName);
                if (file.exists()) {
                    //文件已存在,检查文件是否可用
                    if (DeviceUtil.isValidFile(fileSaveName)) {
                        // A file that passes DeviceUtil.isValidFile is reported complete at once,
                        // with no new download.
                        TaskStatusListener listener = downloadTask.getListener();
                        if (listener != null) {
                            listener.onComplete(downloadTask);
                        }
                    } else {
                        //文件有问题
                        if (hasRunningDownload(downloadTask.getFileName())) {
                            //还在下载
                            ToastUtil.show("^_^ " + ResourceHolder.getString("bb_downloading"));
                        } else if (hasPausedDownload(downloadTask.getFileName())) {
                            //下载暂停，继续下载
                            TaskStatusListener listener = downloadTask.getListener();
                            // A paused download is enqueued again as a new request, which takes the
                            // place of the paused one and of its map entry.
                            if (listener != null) {
                                listener.onResume(downloadTask);
                            }
                            // Every system download mapped to this task is removed before the new
                            // request is made, which cancels the paused transfer and deletes any
                            // partial file.
                            for (Map.Entry<Long, DownloadTask> entry : downloadMap.entrySet()) {
                                if (downloadTask.equals(entry.getValue())) {
                                    getDownloadManager().remove(entry.getKey());
                                }
                            }
                            // values().remove drops only the first entry equal to the task,
                            // leaving any other equal entries in the map.
                            downloadMap.values().remove(downloadTask);
                            //重新加入下载
                            enqueueDownload(downloadTask);
                        } else {
                            //下载失败listener，通知下载失败重试
                            TaskStatusListener listener = downloadTask.getListener();
                            if (listener != null) {
                                // The file exists but is invalid and no transfer is running or
                                // paused, so onFailed is called and the task is downloaded again.
                                listener.onFailed(downloadTask);
                            }
                            //移除下载数据，重新下载
                            downloadMap.values().remove(downloadTask);
                            enqueueDownload(downloadTask); //重新下载
                        }
                    }
                } else if (hasRunningDownload(downloadTask.getFileName())) {
                    //还在排队或下载,文件尚未创建
                    ToastUtil.show("^_^ " + ResourceHolder.getString("bb_downloading"));
                } else {
                    //移除下载数据，重新下载
                    downloadMap.values().remove(downloadTask);
                    //不存在 重新下载
                    enqueueDownload(downloadTask);
                }
            } else {
                //如果不存在 下载失败，需要重新下载
                TaskStatusListener listener = downloadTask.getListener();
                // A task not yet in the map gets onFailed before the ready-to-download toast and
                // its first request.
                if (listener != null) {
                    listener.onFailed(downloadTask);
                }
                //加入到下载列表
                ToastUtil.show("^_^ " + App.getInstance().getResources().getString(R.string.bb_ready_to_download));
                enqueueDownload(downloadTask);
            }
        } else {
            Logger.error("downloadinfo error");
        }
    }

    /**
     * 加入到下载队列开始下载
     */
    private void enqueueDownload(DownloadTask downloadTask) {
        try {
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(downloadTask.getUrl()));
            // A null type puts the file directly in the app's external files directory, so the
            // path is <external files dir>/com.sinyee.jalnoren/apks/<name>.apk.
            request.setDestinationInExternalFilesDir(App.getInstance(), null, APK_DIR + downloadTask.getFileName() + ".apk");
            request.setTitle(downloadTask.getTitle());
            // The notification stays visible while the download runs and after it completes.
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            long dlid = getDownloadManager().enqueue(request);
            // The task is mapped only after enqueue returns, so a failed request leaves no entry.
            downloadMap.put(dlid, downloadTask); //添加到下载管理
        } catch (Exception e) {
            // Any exception while building or enqueueing sends the trimmed file name to
            // MarketUtil.openMarket; a failure there is only printed.
            Logger.log("下载有问题 跳转市场");
            try {
                MarketUtil.openMarket(downloadTask.getFileName().trim());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获得当前包名是不是还在下载
     */
    private boolean hasRunningDownload(String fileName) {
        // A null or empty name returns false without querying the system.
        boolean hasTask = false;
        //检测是否在下载
        if (fileName != null && !"".equals(fileName)) {
            Cursor cursor = null;
            try {
                // Queued downloads count as running. This matches the name anywhere in the local
                // URI, while hasPausedDownload requires APK_DIR directly before it.
                cursor = getDownloadManager().query(new android.app.DownloadManager.Query().setFilterByStatus(android.app.DownloadManager.STATUS_PENDING | android.app.DownloadManager.STATUS_RUNNING));
                if (cursor != null && cursor.getCount() > 0) {
                    // 遍历所有的下载项
                    while (cursor.moveToNext()) {
                        // 取下载项的下载路径
                        String uri = cursor.getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_URI));
                        // An entry without a local URI is skipped.
                        if (uri != null && uri.contains(fileName)) {
                            // Matching is by substring, so "game" also matches a local URI ending
                            // in "mygame2.apk"; the first match ends the scan.
                            hasTask = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including after a query exception, which
                // yields false.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasTask;
    }


    /**
     * 获得当前包名的下载是不是已暂停
     */
    private boolean hasPausedDownload(String fileName) {
        boolean hasTask = false;
        //检测是否暂停
        if (fileName != null && !"".equals(fileName)) {
            Cursor cursor = null;
            try {
                // Only paused downloads are queried here, so running and queued ones are never
                // reported as paused.
                cursor = getDownloadManager().query(new android.app.DownloadManager.Query().setFilterByStatus(android.app.DownloadManager.STATUS_PAUSED));
                if (cursor != null && cursor.getCount() > 0) {
                    // 遍历所有的下载项
                    while (cursor.moveToNext()) {
                        // 取下载项的下载路径
                        String uri = cursor.getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_URI));
                        // The name must directly follow APK_DIR. For example,
                        // ".../com.sinyee.jalnoren/apks/name.apk" matches "name".
                        if (uri != null && uri.contains(APK_DIR + fileName)) {
                            // Because APK_DIR must come directly before the name, "game" still
                            // matches ".../apks/game2.apk" but not ".../apks/mygame.apk".
                            hasTask = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasTask;
    }


}
