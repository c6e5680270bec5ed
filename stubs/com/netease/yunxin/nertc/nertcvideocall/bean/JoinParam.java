// Stand-in for the call kit's join-room request: room, own RTC uid, extension and RTC settings.
package com.netease.yunxin.nertc.nertcvideocall.bean;

public class JoinParam {
  public final String channelId;
  public final long selfUid;
  public final String extension;
  public final boolean offlineEnabled;
  public final String rtcChannelName;
  public final long rtcTokenTtl;
  public final String rtcParams;

  public JoinParam(
      String channelId,
      long selfUid,
      String extension,
      boolean offlineEnabled,
      String rtcChannelName,
      long rtcTokenTtl,
      String rtcParams) {
    this.channelId = channelId;
    this.selfUid = selfUid;
    this.extension = extension;
    this.offlineEnabled = offlineEnabled;
    this.rtcChannelName = rtcChannelName;
    this.rtcTokenTtl = rtcTokenTtl;
    this.rtcParams = rtcParams;
  }
}
