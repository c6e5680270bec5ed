// Stand-in for the call kit's model of a call type change.
package com.netease.yunxin.kit.call.p2p.model;

public class NECallTypeChangeInfo {
  public final int callType;
  public final int state;

  public NECallTypeChangeInfo(int callType, int state) {
    this.callType = callType;
    this.state = state;
  }
}
