// Stand-in for the call kit UI's event bus: observers registered under a key and sub-key get the data
// of each event notified under them, in-process.
package com.netease.yunxin.nertc.ui.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventManager {
  public interface EventObserver {
    void onEvent(Map<String, Object> data);
  }

  private static final EventManager INSTANCE = new EventManager();
  private final Map<String, List<EventObserver>> observers = new HashMap<>();

  private EventManager() {}

  public static EventManager getInstance() {
    return INSTANCE;
  }

  public synchronized void registerEventObserver(String key, String subKey, EventObserver observer) {
    List<EventObserver> list = observers.get(key + "/" + subKey);
    if (list == null) {
      list = new ArrayList<>();
      observers.put(key + "/" + subKey, list);
    }
    list.add(observer);
  }

  public synchronized void unregisterEventObserver(
      String key, String subKey, EventObserver observer) {
    List<EventObserver> list = observers.get(key + "/" + subKey);
    if (list != null) {
      list.remove(observer);
    }
  }

  public void notifyEvent(String key, String subKey, Map<String, Object> data) {
    List<EventObserver> list;
    synchronized (this) {
      List<EventObserver> registered = observers.get(key + "/" + subKey);
      list = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
    }
    for (EventObserver observer : list) {
      observer.onEvent(data);
    }
  }
}
