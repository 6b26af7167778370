/*
 * Base for chain steps: start only hands off to the subclass's init, which has to report through
 * the listener for the chain to move on.
 */
package cn.alletia.nga.startup;

import android.app.Application;

public abstract class InitStep {

  public final void start(Application application, InitListener callback) {
    init(application, callback);
  }

  protected abstract void init(Application application, InitListener callback);
}
