// Stand-in for the call kit UI's logger: hands each line to android.util.Log.
package com.netease.yunxin.nertc.ui.utils;

import android.util.Log;

public final class CallUILog {
  private CallUILog() {}

  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
