// Stand-in for the call kit's log helper: hands each line to the ALog stand-in.
package com.netease.yunxin.nertc.nertcvideocall.utils;

import com.netease.yunxin.kit.alog.ALog;

public final class CallLog {
  private CallLog() {}

  public static void d(String tag, String msg) {
    ALog.d(tag, msg);
  }

  public static void i(String tag, String msg) {
    ALog.i(tag, msg);
  }

  /** An API call with its parameters. */
  public static void iApi(String tag, String msg) {
    ALog.i(tag, "api: " + msg);
  }

  public static void w(String tag, String msg) {
    ALog.w(tag, msg);
  }

  public static void e(String tag, String msg) {
    ALog.e(tag, msg);
  }

  public static void e(String tag, String msg, Throwable throwable) {
    ALog.e(tag, msg, throwable);
  }
}
