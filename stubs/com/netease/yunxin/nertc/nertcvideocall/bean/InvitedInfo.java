// Stand-in for the call kit's model of a received invitation as the call UI reads it.
package com.netease.yunxin.nertc.nertcvideocall.bean;

import java.util.List;

public class InvitedInfo {
  public final String invitor;
  public final String invitee;
  public final String requestId;
  public final String channelId;
  public final List<String> userIds;
  public final int channelType;
  public final String rtcUid;
  public final int callType;
  public final String rtcToken;
  public final String version;
  public final String rtcChannelName;

  public InvitedInfo(
      String invitor,
      String invitee,
      String requestId,
      String channelId,
      List<String> userIds,
      int channelType,
      String rtcUid,
      int callType,
      String rtcToken,
      String version,
      String rtcChannelName) {
    this.invitor = invitor;
    this.invitee = invitee;
    this.requestId = requestId;
    this.channelId = channelId;
    this.userIds = userIds;
    this.channelType = channelType;
    this.rtcUid = rtcUid;
    this.callType = callType;
    this.rtcToken = rtcToken;
    this.version = version;
    this.rtcChannelName = rtcChannelName;
  }
}
