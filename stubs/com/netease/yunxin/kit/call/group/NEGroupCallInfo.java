// Stand-in for the group call's info: its id, caller and members.
package com.netease.yunxin.kit.call.group;

import java.util.List;

public class NEGroupCallInfo {
  public final String callId;
  public final String callerAccId;
  public final List<GroupCallMember> memberList;

  public NEGroupCallInfo(String callId, String callerAccId, List<GroupCallMember> memberList) {
    this.callId = callId;
    this.callerAccId = callerAccId;
    this.memberList = memberList;
  }
}
