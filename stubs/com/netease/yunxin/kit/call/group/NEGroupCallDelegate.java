// Stand-in for the group call's delegate: the events a group call reports.
package com.netease.yunxin.kit.call.group;

import java.util.List;

public interface NEGroupCallDelegate {
  void onReceiveGroupInvitation(NEGroupCallInfo groupInfo);

  void onGroupCallHangup(GroupCallHangupEvent event);

  void onGroupCallEnd(GroupCallEndEvent event);

  void onGroupMemberListChanged(String callId, List<GroupCallMember> members);

  void onGroupRtcJoinSuccess(GroupRtcInfo rtcInfo);
}
