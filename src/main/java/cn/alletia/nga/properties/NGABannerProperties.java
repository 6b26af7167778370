/*
 * Load options for a banner ad: the base activity and app and position ids, plus a view group held
 * for the banner.
 */
package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGABannerProperties extends NGAProperties {
  private final ViewGroup container;

  public NGABannerProperties(Activity activity, String appId, String positionId, ViewGroup container) {
    super(activity, appId, positionId);
    this.container = container;
  }

  public ViewGroup getContainer() {
    return container;
  }

  /**
   * The argument type limits the listener to banner listeners.
   */
  public void setListener(NGABannerListener listener) {
    this.listener = listener;
  }
}
