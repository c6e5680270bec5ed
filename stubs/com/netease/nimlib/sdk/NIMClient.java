// Stand-in for the IM SDK's NIMClient: init, the current account and one instance per service class.
package com.netease.nimlib.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class NIMClient {
  private static final Map<Class<?>, Object> services = new HashMap<>();
  private static Context context;
  private static SDKOptions options;
  private static String currentAccount;

  private NIMClient() {}

  public static void initV2(Context context, SDKOptions options) {
    NIMClient.context = context.getApplicationContext();
    NIMClient.options = options;
  }

  /** True once initV2 has been given an appKey. */
  public static boolean isInitialized() {
    return options != null && options.appKey != null && !options.appKey.isEmpty();
  }

  public static Context getContext() {
    return context;
  }

  public static String getCurrentAccount() {
    return currentAccount;
  }

  /** Set by the login service when a session starts or ends. */
  public static void setCurrentAccount(String account) {
    currentAccount = account;
  }

  @SuppressWarnings("unchecked")
  public static synchronized <T> T getService(Class<T> serviceClass) {
    Object service = services.get(serviceClass);
    if (service == null) {
      try {
        service = serviceClass.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("no service " + serviceClass.getName(), e);
      }
      services.put(serviceClass, service);
    }
    return (T) service;
  }
}
