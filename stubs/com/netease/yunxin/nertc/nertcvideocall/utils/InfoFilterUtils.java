// Stand-in for the call kit's log filter: shows only the leading part of secret text.
package com.netease.yunxin.nertc.nertcvideocall.utils;

public final class InfoFilterUtils {
  private InfoFilterUtils() {}

  public static String subInfo(String info) {
    return subInfo(info, 0.5);
  }

  /** The first {@code ratio} of the text followed by "***"; null stays null. */
  public static String subInfo(String info, double ratio) {
    if (info == null) {
      return null;
    }
    return info.substring(0, (int) (info.length() * ratio)) + "***";
  }
}
