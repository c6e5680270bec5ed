// Stand-in for the call kit's Gson helper: objects to JSON and back (null for empty or bad JSON).
package com.netease.yunxin.nertc.nertcvideocall.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class GsonUtils {
  private static final Gson GSON = new Gson();

  private GsonUtils() {}

  public static String toJson(Object value) {
    return GSON.toJson(value);
  }

  public static <T> T fromJson(String json, Class<T> type) {
    if (json == null || json.trim().isEmpty()) {
      return null;
    }
    try {
      return GSON.fromJson(json, type);
    } catch (JsonParseException e) {
      CallLog.w("GsonUtils", "fromJson failed: " + e);
      return null;
    }
  }
}
