/*
 * Load options for a feed ad. It accepts any NGAdListener as its listener.
 */
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAFeedProperties extends NGAProperties {

  public NGAFeedProperties(Activity activity, String appId, String positionId) {
    super(activity, appId, positionId);
  }

  public void setListener(NGAdListener listener) {
    this.listener = listener;
  }
}
