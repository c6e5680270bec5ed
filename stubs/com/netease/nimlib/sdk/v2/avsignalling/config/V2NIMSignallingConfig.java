// Stand-in for the IM SDK's signalling settings of one request: own RTC uid, offline delivery.
package com.netease.nimlib.sdk.v2.avsignalling.config;

public class V2NIMSignallingConfig {
  private long selfUid;
  private boolean offlineEnabled = true;

  public long getSelfUid() {
    return selfUid;
  }

  public void setSelfUid(long selfUid) {
    this.selfUid = selfUid;
  }

  public boolean isOfflineEnabled() {
    return offlineEnabled;
  }

  public void setOfflineEnabled(boolean offlineEnabled) {
    this.offlineEnabled = offlineEnabled;
  }
}
