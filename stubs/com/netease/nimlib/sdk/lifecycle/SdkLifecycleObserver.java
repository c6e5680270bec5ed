// Stand-in for the IM SDK's lifecycle service: observers of the init result, told it when they register.
package com.netease.nimlib.sdk.lifecycle;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

public class SdkLifecycleObserver {
  private final List<Observer<Boolean>> initObservers = new ArrayList<>();

  public void observeMainProcessInitCompleteResult(Observer<Boolean> observer, boolean register) {
    initObservers.remove(observer);
    if (register) {
      initObservers.add(observer);
      observer.onEvent(NIMClient.isInitialized());
    }
  }
}
