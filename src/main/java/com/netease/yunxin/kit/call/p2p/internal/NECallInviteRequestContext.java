package com.netease.yunxin.kit.call.p2p.internal;

import com.netease.yunxin.kit.call.common.NECountDownTimer;

/**
 * One single-to-group invite request and where it stands. State: 0 sending, 1 waiting, 2 accept
 * signal received, 5 joined, 6 failed, 7 rejected, 8 timed out, 9 cancelled, 10 unsupported, 11
 * busy.
 */
final class NECallInviteRequestContext {
  final String inviteBatchId;
  final String requestId;
  final String inviterUserID;
  final String inviteeUserID;
  /** Milliseconds. */
  final long createdAt;

  int state;
  int code;
  String message;
  long inviteTimeoutMs;
  /** Tracked from the other party's control messages rather than sent from here. */
  boolean remoteControl;
  NECountDownTimer timer;

  NECallInviteRequestContext(
      String inviteBatchId,
      String requestId,
      String inviterUserID,
      String inviteeUserID,
      long createdAt,
      int state) {
    this.inviteBatchId = inviteBatchId;
    this.requestId = requestId;
    this.inviterUserID = inviterUserID;
    this.inviteeUserID = inviteeUserID;
    this.createdAt = createdAt;
    this.state = state;
  }

  void cancelTimer() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }
}
