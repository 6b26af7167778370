package cn.alletia.nga.plugin.adevent;

/**
 * Holder of ad identifiers. Fields start as empty strings, but the setters accept null, so the
 * getters may return null.
 */
public final class AdParams {

	private String appId = "";
	private String posId = "";
	private String sessionId = "";
	private String tag = "";

	/**
	 * @return the appId
	 */
	public final String getAppId() {
		return appId;
	}

	/**
	 * @param appId the appId to set
	 */
	public final void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @return the posId
	 */
	public final String getPosId() {
		return posId;
	}

	/**
	 * @param posId the posId to set
	 */
	public final void setPosId(String posId) {
		this.posId = posId;
	}

	/**
	 * @return the sessionId
	 */
	public final String getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId the sessionId to set
	 */
	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}
}
