// Stand-in for the uni-app host runtime's module instance: the host page's context, and global events
// handed to the listeners that script registered.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UniSDKInstance {
  /** A script listener of global events. */
  public interface GlobalEventListener {
    void onEvent(String eventName, Map<String, Object> data);
  }

  private final Context context;
  private final List<GlobalEventListener> listeners = new CopyOnWriteArrayList<>();

  public UniSDKInstance(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  public void addGlobalEventListener(GlobalEventListener listener) {
    listeners.add(listener);
  }

  public void fireGlobalEventCallback(String eventName, Map<String, Object> data) {
    for (GlobalEventListener listener : listeners) {
      listener.onEvent(eventName, data);
    }
  }
}
