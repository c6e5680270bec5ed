package com.netease.yunxin.kit.call.dcloud;

/**
 * Result of one asynchronous step of the module: success with a value, or an error code and message.
 */
public interface NECallback<T> {
  void onSuccess(T t);

  void onError(int code, String msg);
}
