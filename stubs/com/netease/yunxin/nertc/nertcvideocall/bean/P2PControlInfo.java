// Stand-in for the call kit's one-to-one control extension: a JSON object built field by field (Gson).
package com.netease.yunxin.nertc.nertcvideocall.bean;

import com.netease.yunxin.nertc.nertcvideocall.utils.GsonUtils;

public class P2PControlInfo {
  private Integer cid;
  private Integer type;
  private Integer state;
  private String globalExtra;
  private String rtcChannelName;

  public static P2PControlInfo instance() {
    return new P2PControlInfo();
  }

  public P2PControlInfo cid(Integer cid) {
    this.cid = cid;
    return this;
  }

  public P2PControlInfo type(int type) {
    this.type = type;
    return this;
  }

  public P2PControlInfo state(Integer state) {
    this.state = state;
    return this;
  }

  public P2PControlInfo globalExtra(String globalExtra) {
    this.globalExtra = globalExtra;
    return this;
  }

  public P2PControlInfo rtcChannelName(String rtcChannelName) {
    this.rtcChannelName = rtcChannelName;
    return this;
  }

  public String toJson() {
    return GsonUtils.toJson(this);
  }
}
