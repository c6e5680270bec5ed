// Stand-in for the IM SDK's event observer.
package com.netease.nimlib.sdk;

public interface Observer<T> {
  void onEvent(T event);
}
