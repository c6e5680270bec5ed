// Stand-in for the call kit's model of a call's RTC channel.
package com.netease.yunxin.kit.call.p2p.model;

public class NERtcInfo {
  public final long channelId;
  public final String channelName;
  public final String token;

  public NERtcInfo(long channelId, String channelName, String token) {
    this.channelId = channelId;
    this.channelName = channelName;
    this.token = token;
  }
}
