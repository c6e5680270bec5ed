// Stand-in for the call kit's model of one single-to-group invite state.
package com.netease.yunxin.kit.call.p2p.model;

public class NECallInviteStateInfo {
  public final String callId;
  public final String channelId;
  public final String inviteBatchId;
  public final String requestId;
  public final String inviterUserID;
  public final String inviteeUserID;
  public final int state;
  public final int reasonCode;
  public final String message;

  public NECallInviteStateInfo(
      String callId,
      String channelId,
      String inviteBatchId,
      String requestId,
      String inviterUserID,
      String inviteeUserID,
      int state,
      int reasonCode,
      String message) {
    this.callId = callId;
    this.channelId = channelId;
    this.inviteBatchId = inviteBatchId;
    this.requestId = requestId;
    this.inviterUserID = inviterUserID;
    this.inviteeUserID = inviteeUserID;
    this.state = state;
    this.reasonCode = reasonCode;
    this.message = message;
  }

  @Override
  public String toString() {
    return "NECallInviteStateInfo{requestId=" + requestId + ", invitee=" + inviteeUserID
        + ", state=" + state + ", reasonCode=" + reasonCode + ", message=" + message + '}';
  }
}
