// Stand-in for the call kit UI's device helper: the running SDK level.
package com.netease.yunxin.nertc.ui.utils;

import android.os.Build;

public final class DeviceUtils {
  private DeviceUtils() {}

  public static int getVersionInt() {
    return Build.VERSION.SDK_INT;
  }
}
