/*
 * Lists ad event kinds. The numeric codes are discarded by the constructor, so constants are told
 * apart only by name and ordinal, and AdVideoPlay and AdVideoPlayComplete are both given 10.
 * findByName matches the first seven names only and returns null for the rest or for unknown
 * input.
 */
package cn.alletia.nga.plugin.adtype;

public enum AdEventCode {
	AdLoadSucc(1),
	AdLoadFail(2),
	AdReady(3),
	AdClick(4),
	AdClose(5),
	AdShow(6),
	AdDownload(7),
	AdDownloadFail(8),
	AdDownloadComplete(9),
	AdVideoPlay(10),
	AdVideoPlayComplete(10),
	AdVideoPause(11),
	AdVideo(12);

	/**
	 * 枚举拷贝
	 */
	public static AdEventCode[] getAll() {
		return AdEventCode.values().clone();
	}

	// the code is accepted but not stored
	AdEventCode(int code) {
	}

	public static AdEventCode findByName(String input) {
		// Matching is exact and case-sensitive against the constant's name.
		if (AdLoadSucc.toString().equals(input)) {
			return AdLoadSucc;
		}
		if (AdLoadFail.toString().equals(input)) {
			return AdLoadFail;
		}
		if (AdReady.toString().equals(input)) {
			return AdReady;
		}
		if (AdClick.toString().equals(input)) {
			return AdClick;
		}
		if (AdClose.toString().equals(input)) {
			return AdClose;
		}
		if (AdShow.toString().equals(input)) {
			return AdShow;
		}
		if (AdDownload.toString().equals(input)) {
			return AdDownload;
		}
		return null;
	}
}
