// Stand-in for the call kit UI's NECallback: the two-method result callback its callers use.
package com.netease.yunxin.nertc.ui.callback;

public interface NECallback<T> {
  void onSuccess(T t);

  void onError(int code, String message);
}
