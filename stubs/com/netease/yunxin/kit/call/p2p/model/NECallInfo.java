// Stand-in for the call kit's model of the current one-to-one call.
package com.netease.yunxin.kit.call.p2p.model;

public class NECallInfo {
  public final String callId;
  public final String currentAccId;
  public final NEUserInfo callerInfo;
  public final NEUserInfo calleeInfo;
  public final int callType;
  public final NESignalInfo signalInfo;
  public final NERtcInfo rtcInfo;
  public final int callStatus;

  public NECallInfo(
      String callId,
      String currentAccId,
      NEUserInfo callerInfo,
      NEUserInfo calleeInfo,
      int callType,
      NESignalInfo signalInfo,
      NERtcInfo rtcInfo,
      int callStatus) {
    this.callId = callId;
    this.currentAccId = currentAccId;
    this.callerInfo = callerInfo;
    this.calleeInfo = calleeInfo;
    this.callType = callType;
    this.signalInfo = signalInfo;
    this.rtcInfo = rtcInfo;
    this.callStatus = callStatus;
  }
}
