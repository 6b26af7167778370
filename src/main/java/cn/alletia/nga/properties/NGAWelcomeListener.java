/*
 * Listener for welcome ads. It adds a countdown tick callback.
 */
package cn.alletia.nga.properties;

public interface NGAWelcomeListener extends NGAdListener {
  void onTimeTickAd(long millisUntilFinished);
}
