// Stand-in for the call kit's close-room request: room, extension, offline flag.
package com.netease.yunxin.nertc.nertcvideocall.bean;

public class CloseParam {
  public final String channelId;
  public final String extension;
  public final boolean offlineEnabled;

  public CloseParam(String channelId, String extension, boolean offlineEnabled) {
    this.channelId = channelId;
    this.extension = extension;
    this.offlineEnabled = offlineEnabled;
  }
}
