/*
 * Receives the bus messages whose what matches the filter it was registered with.
 */
package cn.alletia.nga.message;

import android.os.Message;

public interface MessageHandler {
  void handleMessage(Message msg);
}
