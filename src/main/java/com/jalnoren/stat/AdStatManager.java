/*
 * Turns download and install events for ad packages into analytics reports. queueDownloadTask and
 * queueDownloadUrl hand a DownloadTask to DownloadManager with one shared TaskListener. When a
 * download completes, that listener reports it and queues a PackageTask on TaskQueue with the
 * shared PackageListener, which reports install start and completion. Each of the four stages
 * resolves an ad type through AdConfigHelper, then sends tagged ads to UmengTracker with their
 * real tag and other ads to AdConfigHelper.reportEvent with the raw id. Types missing from a
 * stage's switch send nothing.
 */
package com.jalnoren.stat;

import android.text.TextUtils;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.util.AdConfigHelper;
import com.jalnoren.util.Logger;
import com.jalnoren.util.download.DownloadManager;
import com.jalnoren.util.download.DownloadTask;
import com.jalnoren.util.download.PackageTask;
import com.jalnoren.util.download.TaskEventListener;
import com.jalnoren.util.download.TaskQueue;
import com.jalnoren.util.download.TaskStatusListener;

public class AdStatManager {

    /**
     * Both listeners are created on first use and then reused, so every download task shares one
     * TaskListener and every package task shares one PackageListener.
     */
    private TaskListener taskListener;
    private PackageListener packageListener;

    /**
     * Holder is initialized on the first getInstance call, and the JVM runs class initialization
     * only once, so every caller gets the same instance.
     */
    private static class Holder {
        private static final AdStatManager INSTANCE = new AdStatManager();
    }

    private AdStatManager() {
    }

    public static AdStatManager getInstance() {
        return Holder.INSTANCE;
    }

    private TaskListener getTaskListener() {
        if (taskListener == null) {
            taskListener = new TaskListener();
        }
        return taskListener;
    }

    private PackageListener getPackageListener() {
        if (packageListener == null) {
            packageListener = new PackageListener();
        }
        return packageListener;
    }

    /**
     * 添加下载任务
     *
     * @param url         下载地址
     * @param packageName 包名
     */
    public void queueDownloadTask(String url, String packageName) {
        // Passing the shared TaskListener is how a completed download reaches the finish report
        // and the install queue.
        DownloadTask task = new DownloadTask(url, packageName, packageName, getTaskListener());
        DownloadManager.getInstance().startDownload(task);
    }

    /**
     * 添加下载任务
     *
     * @param url  下载地址
     */
    public void queueDownloadUrl(String url, String name, String path, String packageName) {
        // Same flow as queueDownloadTask, but name and path are given apart from the package name.
        Logger.d("download url = " + url);
        DownloadTask task = new DownloadTask(url, name, path, packageName,
                getTaskListener());
        DownloadManager.getInstance().startDownload(task);
    }

    /**
     * 加入任务队列
     */
    public void addPackageTask(String name, String path) {
        // Attaching the PackageListener makes this task report install start and completion, like
        // the tasks queued after a download.
        PackageTask packageTask = new PackageTask(name, path);
        packageTask.setListener(getPackageListener());
        TaskQueue.getInstance().add(packageTask);
    }

    /**
     * 移出任务队列
     */
    public void removePackageTask(String name, String path) {
        // Builds a new task from the same name and path and asks TaskQueue to remove it. Which
        // queued entry it matches is decided inside TaskQueue.
        PackageTask packageTask = new PackageTask(name, path);
        packageTask.setListener(getPackageListener());
        TaskQueue.getInstance().remove(packageTask);
    }

    /**
     * Maps download events onto reports. Completion sends the finish report and starts the install
     * step; resume and failure both send the download-start report.
     */
    private class TaskListener implements TaskStatusListener {
        @Override
        public void onComplete(DownloadTask task) {
            // The finish report is sent before the task is handed to the install queue.
            reportDownloadFinish(task.getPackageName());
            // A finished download is queued straight away for install.
            PackageTask packageTask = new PackageTask(task.getPackageName(), task.getFilePath());
            packageTask.setListener(getPackageListener());
            TaskQueue.getInstance().add(packageTask);
        }

        @Override
        public void onResume(DownloadTask task) {
            reportApkDownloadStart(task.getPackageName());
        }

        @Override
        public void onFailed(DownloadTask task) {
            reportApkDownloadStart(task.getPackageName());
        }
    }

    /**
     * All four stage reporters share this shape: look up the ad type, then pick the tagged or
     * untagged table. A lookup exception is logged and leaves the type at 0, which no case in any
     * of the eight switches maps, so nothing is sent.
     */
    private void reportApkDownloadStart(String downloadId) {

        Logger.d("apk统计 下载apk" + downloadId);
        int adType = 0;
        try {
            adType = AdConfigHelper.getAdType(downloadId);
        } catch (Exception e) {
            Logger.e("adType异常");
        }

        if (AdConfigHelper.isTaggedAd(downloadId)) {
            // The tagged tables all cover the same six types (1, 3, 4, 16, 17 and 18). The
            // untagged tables differ from stage to stage.
            reportDownloadStart(adType, downloadId);
        } else {
            reportDownloadStartByType(adType, downloadId);
        }

    }

    private void reportDownloadStart(int adType, String downloadId) {

        // Only mapped types are sent, all recorded locally; unmapped types leave the id empty and
        // nothing is reported.
        boolean recordLocally = true;
        String realTag = AdConfigHelper.getRealTag(downloadId);
        String eventId;

        // Type 16 is the only case whose id depends on the package's ids; the other ids are fixed.
        switch (adType) {
            case 1:
                eventId = "D5DF1AE929D342BF75BA5DE593AE1624";
                break;

            case 3:
                eventId = "CD5F7EAA694DDD5067695067E9C890D9";
                break;

            case 4:
                eventId = "506fc43f480f4041b7de0f70f3474a45";
                break;

            case 16:
                eventId = downloadStartCode(downloadId);
                break;

            case 17:
                eventId = "215A7D179D99EE45F48FE930B6CD308D";
                break;

            case 18:
                eventId = "FA2686923259F77CBB7778B377F506E5";
                break;

            default:
                recordLocally = false;
                eventId = "";
                break;
        }

        if (!TextUtils.isEmpty(eventId)) {
            UmengTracker.getInstance().reportEventKeyValueCached(eventId, realTag, recordLocally);
        }

    }

    /**
     * Chooses between two ids by the second element returned by getIds. Exactly "1" gives the
     * first id; anything else, including null, gives the second. getIds must return at least two
     * elements, or this throws ArrayIndexOutOfBoundsException.
     */
    private String downloadStartCode(String downloadId) {
        String[] ids = AdConfigHelper.getIds(downloadId);
        if ("1".equals(ids[1])) {
            return "7212A43813D42ADA2C0E5FC24C74A4EF";
        } else {
            return "1027661357BD67EE539DE41B3D95A0B9";
        }
    }

    /**
     * Untagged download-start table for types 1, 2, 3, 4, 6, 7, 8 and 13. It reports through
     * AdConfigHelper with the raw id and no real tag or local-record flag.
     */
    private void reportDownloadStartByType(int adType, String downloadId) {

        String eventId = "";

        switch (adType) {
            case 1:
                eventId = "d716026a67684c4895e7ff0db8917512";
                break;

            case 2:
                eventId = "aeb35d2b061641c58cd7ae90d5d09b85";
                break;

            case 3:
                eventId = "47bc5f5a68794230b2951bc2becb7da4";
                break;

            case 4:
                eventId = "197E95300C8A815ED700341882333136";
                break;

            case 6:
                eventId = "9F262CFBF94781AEE6DB8963E1D8AEF8";
                break;

            case 7:
                eventId = "c95192fa815b4fb99d6107ded3dbf451";
                break;

            case 8:
                eventId = "104A9E4066991C403CE0B181EC70792E";
                break;

            case 13:
                eventId = "0B102EEA3541B13D399A79ACED0E5B2C";
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(eventId)) {
            AdConfigHelper.reportEvent(eventId, downloadId);
        }

    }

    /**
     * Same lookup and branch as reportApkDownloadStart, for a finished download; called from
     * TaskListener.onComplete.
     */
    private void reportDownloadFinish(String downloadId) {

        Logger.d("apk统计 下载完成" + downloadId);

        int apkType = 0;
        try {
            apkType = AdConfigHelper.getAdType(downloadId);
        } catch (Exception e) {
            Logger.e("adType异常");
        }

        if (AdConfigHelper.isTaggedAd(downloadId)) {
            reportFinishCode(apkType, downloadId);
        } else {
            reportFinishByType(apkType, downloadId);
        }
    }

    /**
     * Same six types and local-record rule as reportDownloadStart.
     */
    private void reportFinishCode(int adType, String downloadId) {

        boolean recordLocally = true;
        String realTag = AdConfigHelper.getRealTag(downloadId);
        String eventId;

        switch (adType) {
            case 1:
                eventId = "CEBB467BBF3665B9C0884C96883893B8";
                break;

            case 3:
                eventId = "C74D1139D51F0BDD27A3EDCC11A36529";
                break;

            case 4:
                eventId = "0a0fc36e654d4a3da017da3f8cd85abf";
                break;

            case 16:
                eventId = finishCode(downloadId);
                break;

            case 17:
                eventId = "7BC0C0B33BEC5CA62DDF1B512353623B";
                break;

            case 18:
                eventId = "5098F7C0280058B4DD9689C9B221A55E";
                break;

            default:
                recordLocally = false;
                eventId = "";
                break;
        }

        // Type 16's id comes from finishCode and is never empty, so that type is always sent.
        if (!TextUtils.isEmpty(eventId)) {
            UmengTracker.getInstance().reportEventKeyValueCached(eventId, realTag, recordLocally);
        }

    }

    /**
     * Same rule as downloadStartCode: ids[1] equal to "1" selects the first id.
     */
    private String finishCode(String downloadId) {

        String[] ids = AdConfigHelper.getIds(downloadId);

        if ("1".equals(ids[1])) {
            return "83EF66D866A4CD449DF49E66A2CD20CA";
        } else {
            return "016C9FD9A2ECCC3E4031804D8FD0EBD4";
        }
    }

    /**
     * Differs from the untagged start table only by adding type 14.
     */
    private void reportFinishByType(int adType, String downloadId) {

        String eventId = "";

        switch (adType) {
            case 1:
                eventId = "418e3b49b3ba493dae094fa0d55e434c";
                break;

            case 2:
                eventId = "ce0cb2ba893141279cfd1b2037759d8f";
                break;

            case 3:
                eventId = "ae74ab1a57ff43e78195b5c93089ec61";
                break;

            case 4:
                eventId = "660AFD568192E1F9D8FB48222CCE589E";
                break;

            case 6:
                eventId = "2858F0B69DE0270340DE6804BBEDA575";
                break;

            case 7:
                eventId = "dc0a381f997f44079be4af424e9195f0";
                break;

            case 8:
                eventId = "BB98D092DCECE1B43D8EF4D8A7008511";
                break;

            case 13:
                eventId = "247CF3DC7F1324D130F2E48DE3EFAC86";
                break;

            case 14:
                eventId = "66bbf29f0322412bbfe52fcc0bc96e6c";
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(eventId)) {
            AdConfigHelper.reportEvent(eventId, downloadId);
        }

    }


    /**
     * Receives install events from TaskQueue: onStart sends the install report and onComplete the
     * install-complete report.
     */
    private class PackageListener implements TaskEventListener {
        @Override
        public void onComplete(PackageTask task) {
            reportInstallComplete(task.getPackageName());
        }

        @Override
        public void onStart(PackageTask task) {
            reportInstall(task.getPackageName());
        }
    }

    /**
     * Install-start reporter, using the same lookup and branch as the download stages.
     */
    private void reportInstall(String appId) {

        Logger.d("apk统计 安装apk" + appId);
        int APKType = 0;
        try {
            APKType = AdConfigHelper.getAdType(appId);
        } catch (Exception e) {
            Logger.e("adType异常");
        }

        if (AdConfigHelper.isTaggedAd(appId)) {
            reportInstallCode(APKType, appId);
        } else {
            reportInstallByType(APKType, appId);
        }

    }

    /**
     * Tagged install table with the usual six types; type 16 resolves through installCode.
     */
    private void reportInstallCode(int adType, String appId) {
        boolean recordLocally = true;
        String realTag = AdConfigHelper.getRealTag(appId);
        String eventId;

        switch (adType) {
            case 1:
                eventId = "22862B4BB7CB9A61EA7E4CAFA57E849A";
                break;

            case 3:
                eventId = "A8D5B9855138B4FA329A3596CE14FDB1";
                break;

            case 4:
                eventId = "90d37c348db042468964b36dbc1c30d7";
                break;

            case 16:
                eventId = installCode(appId);
                break;

            case 17:
                eventId = "87E5619D38B9101A08D423DEC7E1E261";
                break;

            case 18:
                eventId = "FE3B30EC5EF1D2734FAA73FD2D622871";
                break;

            default:
                recordLocally = false;
                eventId = "";
                break;
        }

        if (!TextUtils.isEmpty(eventId)) {
            UmengTracker.getInstance().reportEventKeyValueCached(eventId, realTag, recordLocally);
        }

    }

    /**
     * ids[1] equal to "1" picks the first id; getIds must return at least two elements.
     */
    private String installCode(String appId) {

        String[] ids = AdConfigHelper.getIds(appId);

        if ("1".equals(ids[1])) {
            return "333A15A044209678BE5ACE259CB5372A";
        } else {
            return "90940EBA7065DFE530427F4E5285676D";
        }
    }

    /**
     * Untagged install table with the same types as the untagged start table. Only type 8 also
     * depends on the app category.
     */
    private void reportInstallByType(int adType, String appId) {

        String eventId = "";

        switch (adType) {

            case 1:
                eventId = "0a61410f0f0e482192367048c552944d";
                break;

            case 2:
                eventId = "6d892f1805c24e87b1c2874fe9e11812";
                break;

            case 3:
                eventId = "14064e42231447ea9bb53c75c4d309e4";
                break;

            case 4:
                eventId = "78114F2CD1490EC2C242639999597EE4";
                break;

            case 6:
                eventId = "7870B4D23B731C877E401DD24CA7E051";
                break;

            case 7:
                eventId = "7348a86a8dcf461f95bfda43e2e46c09";
                break;

            case 8:
                // Because equals is called on the literal, a null category takes the second id
                // instead of throwing.
                eventId = ("大全").equals(AdConfigHelper.getAppCategory(appId)) ? "9AFE9AC02CE4C5F06EE80AFDFA8E075A" : "ddd74ab3f4554463a73b1b0a204871d7";
                break;

            case 13:
                eventId = "F1BFD70F071797A2AF98AC3FF00DD6A5";
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(eventId)) {
            AdConfigHelper.reportEvent(eventId, appId);
        }

    }

    /**
     * Install-complete reporter, reached from PackageListener.onComplete.
     */
    private void reportInstallComplete(String appId) {

        Logger.d("apk统计 安装完成" + appId);
        int apkType = 0;
        try {
            apkType = AdConfigHelper.getAdType(appId);
        } catch (Exception e) {
            Logger.e("adType异常");
        }

        if (AdConfigHelper.isTaggedAd(appId)) {
            reportInstallCompleteCode(apkType, appId);
        } else {
            reportInstallCompleteByType(apkType, appId);
        }
    }

    /**
     * Same types and local-record rule as the other tagged tables; type 16 resolves through
     * installCompleteCode.
     */
    private void reportInstallCompleteCode(int adType, String appId) {

        boolean recordLocally = true;
        String realTag = AdConfigHelper.getRealTag(appId);
        String eventId;

        switch (adType) {
            case 1:
                eventId = "1AB17F2743BC86FA7DD09E56A7D1590B";
                break;

            case 3:
                eventId = "EE15E6B95E5E8B62BD124CE208FFD38E";
                break;

            case 4:
                eventId = "72714c0024874531b47474af4525d33c";
                break;

            case 16:
                eventId = installCompleteCode(appId);
                break;

            case 17:
                eventId = "36FF2C069475C9EA884B610DB6B2A0ED";
                break;

            case 18:
                eventId = "3A4023936E2F459B18A5952565877583";
                break;

            default:
                recordLocally = false;
                eventId = "";
                break;
        }

        if (!TextUtils.isEmpty(eventId)) {
            UmengTracker.getInstance().reportEventKeyValueCached(eventId, realTag, recordLocally);
        }
    }

    private String installCompleteCode(String appId) {

        String[] ids = AdConfigHelper.getIds(appId);

        if ("1".equals(ids[1])) {
            return "706429DFBD24CD73A97B1F05B3632D11";
        } else {
            return "AD0F956C5F2C5735B1F0940440C5B194";
        }
    }

    /**
     * Widest untagged table: the start types plus 14, 20, 21, 30 and 31, with type 8 split by app
     * category as at install start.
     */
    private void reportInstallCompleteByType(int adType, String appId) {

        String eventId = "";

        switch (adType) {
            case 1:
                eventId = "b166bb0133864069b0e59fced80d472b";
                break;

            case 2:
                eventId = "0ac06b84f9db40af997102c13e6d0902";
                break;

            case 3:
                eventId = "d216e70441ed4889b127cba5a53abeee";
                break;

            case 4:
                eventId = "644828FAEA3E62B2ECCF974B998076B2";
                break;

            case 6:
                eventId = "094F6C2B22CECF64B0AE3E60362292F3";
                break;

            case 7:
                eventId = "d95ecf79eebf4e07981e7ba1153658bb";
                break;

            case 8:
                eventId = ("大全").equals(AdConfigHelper.getAppCategory(appId)) ? "9EA7A9BE9973E439E7E9EE7993A53229" : "6a46a24d45134409adf8154859f27bbd";
                break;

            case 13:
                eventId = "F65A8043B674C752E4D40F86854CE80C";
                break;

            case 14:
                eventId = "d4e9e80e14b249fa9870168d8d6fceaa";
                break;

            case 20:
                eventId = "64668AD6E127937DEA9305F103011857";
                break;

            case 21:
                eventId = "CA8684377176AF03EC9ECAC957E3F723";
                break;

            case 30:
                eventId = "89E51301C2677AD17387DCDFFCE7B621";
                break;

            case 31:
                // Type 31 reports through its own helper call and leaves eventId empty, so the
                // generic reportEvent below is skipped.
                AdConfigHelper.reportInstallComplete(appId);
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(eventId)) {
            AdConfigHelper.reportEvent(eventId, appId);
        }

    }

}
