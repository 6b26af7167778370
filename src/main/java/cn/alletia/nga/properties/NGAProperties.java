package cn.alletia.nga.properties;

import android.app.Activity;

/**
 * What a caller gives loadAd: the activity, the app and position ids and a listener. The SDK keeps
 * the chosen ad (an AdInfo) in the extra data.
 */
public abstract class NGAProperties {
  private final Activity activity;
  private final String appId;
  private final String positionId;
  /**
   * Set only through the subclasses' typed setListener, which is why it is protected.
   */
  protected NGAdListener listener;
  /**
   * Untyped here, so readers must cast it to AdInfo.
   */
  private Object extraData;

  public NGAProperties(Activity activity, String appId, String positionId) {
    this.activity = activity;
    this.appId = appId;
    this.positionId = positionId;
  }

  public Activity getActivity() {
    return activity;
  }

  public String getAppId() {
    return appId;
  }

  public String getPositionId() {
    return positionId;
  }

  public NGAdListener getListener() {
    return listener;
  }

  public Object getExtraData() {
    return extraData;
  }

  public void setExtraData(Object extraData) {
    this.extraData = extraData;
  }
}
