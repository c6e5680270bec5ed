// Stand-in for the call kit's model of a call's signalling channel.
package com.netease.yunxin.kit.call.p2p.model;

public class NESignalInfo {
  public final String channelId;
  public final String requestId;
  public final String channelName;
  public final String extraInfo;
  public final String globalExtraCopy;

  public NESignalInfo(
      String channelId,
      String requestId,
      String channelName,
      String extraInfo,
      String globalExtraCopy) {
    this.channelId = channelId;
    this.requestId = requestId;
    this.channelName = channelName;
    this.extraInfo = extraInfo;
    this.globalExtraCopy = globalExtraCopy;
  }
}
