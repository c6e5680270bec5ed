// Stand-in for the call kit's control-message request: room, receiver, extension.
package com.netease.yunxin.nertc.nertcvideocall.bean;

public class ControlParam {
  public final String channelId;
  public final String accountId;
  public final String extension;

  public ControlParam(String channelId, String accountId, String extension) {
    this.channelId = channelId;
    this.accountId = accountId;
    this.extension = extension;
  }
}
