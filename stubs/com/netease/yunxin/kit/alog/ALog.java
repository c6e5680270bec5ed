// Stand-in for the call kit's logger: hands each line to android.util.Log.
package com.netease.yunxin.kit.alog;

import android.util.Log;

public final class ALog {
  private ALog() {}

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void w(String tag, String msg) {
    Log.w(tag, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }

  public static void e(String tag, String msg, Throwable throwable) {
    Log.e(tag, msg, throwable);
  }
}
