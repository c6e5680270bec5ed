// Stand-in for the group call's hang-up event.
package com.netease.yunxin.kit.call.group;

public class GroupCallHangupEvent {
  public final String callId;

  public GroupCallHangupEvent(String callId) {
    this.callId = callId;
  }
}
