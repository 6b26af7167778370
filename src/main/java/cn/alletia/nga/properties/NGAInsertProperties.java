/*
 * Load options for an interstitial ad. Its listener must be an NGAInsertListener.
 */
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAInsertProperties extends NGAProperties {

  public NGAInsertProperties(Activity activity, String appId, String positionId) {
    super(activity, appId, positionId);
  }

  public void setListener(NGAInsertListener listener) {
    this.listener = listener;
  }
}
