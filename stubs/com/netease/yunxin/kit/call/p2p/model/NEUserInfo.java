// Stand-in for the call kit's model of one party of a call.
package com.netease.yunxin.kit.call.p2p.model;

public class NEUserInfo {
  public final String accId;
  public final long uid;
  public final boolean isMuteAudio;
  public final boolean isMuteVideo;

  public NEUserInfo(String accId, long uid) {
    this(accId, uid, false, false);
  }

  public NEUserInfo(String accId, long uid, boolean isMuteAudio, boolean isMuteVideo) {
    this.accId = accId;
    this.uid = uid;
    this.isMuteAudio = isMuteAudio;
    this.isMuteVideo = isMuteVideo;
  }
}
