package cn.alletia.nga.startup;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.alletia.nga.stat.StatTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One step of the init chain. start only delegates to init, and the chain moves on solely through
 * the listener that init is given.
 */
public abstract class InitStep {

  public final void start(Application application, InitListener callback) {
    init(application, callback);
  }

  protected abstract void init(Application application, InitListener callback);

  static final class ListenerDispatcher extends Handler {

    private HashMap<ListenerDispatcher, StatTask> listeners = new HashMap<>();

    public ListenerDispatcher(Looper loop) {
      super(loop);
    }

    /**
     * Null arguments are ignored silently. Registering the same dispatcher twice throws.
     */
    public final synchronized void register(ListenerDispatcher listener, StatTask s) {
      if (listener != null && s != null) {
        if (this.listeners.containsKey(listener)) {
          throw new IllegalArgumentException("handler " + listener + " has been registered!");
        } else {
          listeners.put(listener, s);
        }
      }
    }

    public final synchronized void unregister(ListenerDispatcher listener) {
      if (listener != null && this.listeners != null && listeners.containsKey(listener)) {
        listeners.remove(listener);
      }
    }

    @Override
    public final void handleMessage(Message msg) {
      Set<Map.Entry<ListenerDispatcher, StatTask>> entrySet;
      // 复制一份快照，分发时不持有锁
      synchronized (this) {
        // Iterating the copy also lets onMessage register or unregister without a
        // ConcurrentModificationException.
        entrySet = new HashSet<>(listeners.entrySet());
      }
      for (Map.Entry<ListenerDispatcher, StatTask> it : entrySet) {
        // Only dispatchers whose task accepts msg.what receive the message.
        if (it.getValue().accepts(msg.what)) {
          it.getKey().onMessage(msg);
        }
      }
    }
  }
}
