/*
 * Load options for a video ad. Its listener is typed as NGAVideoListener.
 */
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAVideoProperties extends NGAProperties {

  public NGAVideoProperties(Activity activity, String appId, String positionId) {
    super(activity, appId, positionId);
  }

  public void setListener(NGAVideoListener listener) {
    this.listener = listener;
  }

  /**
   * Narrows the listener to the NGAVideoListener type that setListener takes.
   */
  @Override
  public NGAVideoListener getListener() {
    return (NGAVideoListener) listener;
  }
}
