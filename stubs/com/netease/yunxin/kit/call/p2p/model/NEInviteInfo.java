// Stand-in for the call kit's model of an incoming invitation.
package com.netease.yunxin.kit.call.p2p.model;

public class NEInviteInfo {
  public final String callerAccId;
  public final int callType;
  public final String extraInfo;
  public final String channelId;
  public final boolean multiCallInvite;

  public NEInviteInfo(
      String callerAccId, int callType, String extraInfo, String channelId, boolean multiCallInvite) {
    this.callerAccId = callerAccId;
    this.callType = callType;
    this.extraInfo = extraInfo;
    this.channelId = channelId;
    this.multiCallInvite = multiCallInvite;
  }
}
