/*
 * Holds the settings for a welcome ad. The activity, app id and position id go up to
 * NGAProperties, and this class adds a container view and a skip view given at construction. It
 * also narrows the inherited listener to NGAWelcomeListener.
 */
package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class NGAWelcomeProperties extends NGAProperties {
  private final ViewGroup container;
  private final View skipView;

  public NGAWelcomeProperties(Activity activity, String appId, String positionId, ViewGroup container, View skipView) {
    super(activity, appId, positionId);
    this.container = container;
    this.skipView = skipView;
  }

  public ViewGroup getContainer() {
    return container;
  }

  public View getSkipView() {
    return skipView;
  }

  /**
   * The listener is stored in the inherited field, so getListener can read it back with the
   * narrower type.
   */
  public void setListener(NGAWelcomeListener listener) {
    this.listener = listener;
  }

  /**
   * The cast is unchecked at compile time. If the inherited field holds a listener that is not an
   * NGAWelcomeListener, this call throws ClassCastException.
   */
  @Override
  public NGAWelcomeListener getListener() {
    return (NGAWelcomeListener) listener;
  }
}
