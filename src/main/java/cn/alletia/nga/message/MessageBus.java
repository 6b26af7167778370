package cn.alletia.nga.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.alletia.nga.handler.ResponseHeader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's message bus: one handler thread that hands each message to the handlers whose filter
 * accepts its what.
 */
public final class MessageBus extends Handler {

  /**
   * Guarded by this object's lock. Keyed by handler, so a handler has exactly one filter; handlers
   * of one what receive a message in no fixed order.
   */
  private HashMap<MessageHandler, ResponseHeader> listeners = new HashMap<>();

  private MessageBus(Looper loop) {
    super(loop);
  }

  /**
   * Null arguments are ignored silently. Registering the same handler twice throws.
   */
  public final synchronized void register(MessageHandler listener, ResponseHeader filter) {
    if (listener != null && filter != null) {
      if (this.listeners.containsKey(listener)) {
        throw new IllegalArgumentException("handler " + listener + " has been registered!");
      } else {
        listeners.put(listener, filter);
      }
    }
  }

  public final synchronized void unregister(MessageHandler listener) {
    if (listener != null && this.listeners != null && listeners.containsKey(listener)) {
      listeners.remove(listener);
    }
  }

  @Override
  public final void handleMessage(Message msg) {
    Set<Map.Entry<MessageHandler, ResponseHeader>> entrySet;
    // 复制一份快照，分发时不持有锁
    synchronized (this) {
      // Iterating the copy also lets handleMessage register or unregister without a
      // ConcurrentModificationException.
      entrySet = new HashSet<>(listeners.entrySet());
    }
    // Handlers run on the bus thread outside the lock, so a slow handler delays every later
    // message.
    for (Map.Entry<MessageHandler, ResponseHeader> it : entrySet) {
      // Only handlers whose filter accepts msg.what receive the message.
      if (it.getValue().accepts(msg.what)) {
        it.getKey().handleMessage(msg);
      }
    }
  }

  /**
   * The first call creates the bus and starts its thread.
   */
  public static MessageBus getInstance() {
    return Holder.INSTANCE;
  }

  /**
   * Only queues the message; the handlers run later on the bus thread, not the caller's.
   */
  public final void send(Message msg) {
    sendMessage(msg);
  }

  public final void sendDelayed(Message msg, long delayMillis) {
    sendMessageDelayed(msg, delayMillis);
  }

  /**
   * Drops every handler registered for this what.
   */
  public final synchronized void unregister(int what) {
    // Removing through the values iterator removes the whole entry, handler included.
    for (Iterator<ResponseHeader> it = listeners.values().iterator(); it.hasNext(); ) {
      if (it.next().getWhat() == what) {
        it.remove();
      }
    }
  }

  private static final class Holder {
    private static final MessageBus INSTANCE;

    static {
      // The thread starts before its looper is read; getLooper waits until the looper exists. The
      // thread is never quit, so it lives as long as the process.
      HandlerThread thread = new HandlerThread("nga-message-bus");
      thread.start();
      INSTANCE = new MessageBus(thread.getLooper());
    }
  }
}
