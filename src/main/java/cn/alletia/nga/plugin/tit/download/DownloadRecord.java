package cn.alletia.nga.plugin.tit.download;

import cn.alletia.nga.properties.NGAProperties;

/**
 * One APK download asked for by an ad: what to fetch and the ad whose events it reports.
 */
public final class DownloadRecord {
    public final int appId;
    public final String title;
    /**
     * Not final: unlike the constructor fields, this may be replaced after construction.
     */
    public String url;
    public final long fileSize;
    public final String md5;
    public final String crc;

    /**
     * Set after construction, and may stay null; report skips it when empty.
     */
    public String impId;
    public String pkgName;
    public String iconUrl;
    /** The ad that asked for the download; its download and install events are reported with it. */
    public NGAProperties properties;

    public DownloadRecord(int appId, String title, String url, long fileSize, String md5, String crc) {
        this.appId = appId;
        this.title = title;
        this.url = url;
        this.fileSize = fileSize;
        this.md5 = md5;
        this.crc = crc;
    }
}
