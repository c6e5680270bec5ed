package com.netease.yunxin.nertc.ui.permission;

/** Receives the outcome of a PermissionRequester request. */
public abstract class PermissionCallback {
  public abstract void onGranted();

  public abstract void onDenied();

  public abstract void onRequesting();
}
