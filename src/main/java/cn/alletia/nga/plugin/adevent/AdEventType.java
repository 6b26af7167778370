package cn.alletia.nga.plugin.adevent;

/**
 * The events of an ad's life. An ad page names them by their desc, which is the constant's name.
 */
public enum AdEventType {
	AdLoadSucc,
	AdLoadFail,
	AdReady,
	AdShow,
	AdClick,
	AdClose,
	AdDownload,
	AdDownloadComplete,
	AdDownloadFail,
	AdInstall,
	AdInstallStart,
	AdInstallSucc,
	AdInstallFail,
	AdInvoke,
	AdVideoClick,
	AdVideoMute,
	AdVideoUnMute,
	AdVideoPause,
	AdVideoResume,
	AdVideoRewind,
	AdVideoPlay,
	AdVideoPlayCancel,
	AdVideoPlaySucc,
	AdVideoPlayComplete,
	AdVideoPlayFail,
	AdVideoPlayFirstQuartile,
	AdVideoPlayMidpoint,
	AdVideoPlayThirdQuartile,
	AdVideoPlayPercentChange,
	AdVideoPlayTimeChange,
	AdVideoPreload,
	AdVideoStartPreload,
	AdVideoShowLandingPage;

	/**
	 * @return the type a page names, or null for an unknown name
	 */
	public static AdEventType getByDesc(String desc) {
		// Unlike valueOf, an unknown or null desc gives null instead of throwing. Renaming a
		// constant breaks pages that use the old name.
		for (AdEventType type : values()) {
			if (type.name().equals(desc)) {
				return type;
			}
		}
		return null;
	}
}
