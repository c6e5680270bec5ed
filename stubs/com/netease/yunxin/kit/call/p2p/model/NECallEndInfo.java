// Stand-in for the call kit's model of how a call ended.
package com.netease.yunxin.kit.call.p2p.model;

public class NECallEndInfo {
  public final int reasonCode;
  public final String extraString;
  public final String message;

  public NECallEndInfo(int reasonCode, String extraString, String message) {
    this.reasonCode = reasonCode;
    this.extraString = extraString;
    this.message = message;
  }
}
