// Stand-in for the group call's RTC room info.
package com.netease.yunxin.kit.call.group;

public class GroupRtcInfo {
  public final String callId;
  public final long cid;
  public final long selfRtcUid;

  public GroupRtcInfo(String callId, long cid, long selfRtcUid) {
    this.callId = callId;
    this.cid = cid;
    this.selfRtcUid = selfRtcUid;
  }
}
