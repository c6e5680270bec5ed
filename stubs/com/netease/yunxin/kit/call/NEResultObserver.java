// Stand-in for the call kit's result observer.
package com.netease.yunxin.kit.call;

public interface NEResultObserver<T> {
  void onResult(T result);
}
