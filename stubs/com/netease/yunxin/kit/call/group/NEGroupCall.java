// Stand-in for the group call: joins a local room (no server), reports the join to its delegates, keeps
// the current call and its RTC info, invites members and hangs up.
package com.netease.yunxin.kit.call.group;

import android.text.TextUtils;

import com.netease.yunxin.kit.call.group.param.GroupCallParam;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class NEGroupCall {
  private static final NEGroupCall INSTANCE = new NEGroupCall();

  private final List<NEGroupCallDelegate> delegates = new CopyOnWriteArrayList<>();
  private NEGroupCallInfo currentCall;
  private GroupRtcInfo rtcInfo;
  private long nextCid = 1;

  public static NEGroupCall instance() {
    return INSTANCE;
  }

  public void addGroupCallDelegate(NEGroupCallDelegate delegate) {
    delegates.add(delegate);
  }

  public void removeGroupCallDelegate(NEGroupCallDelegate delegate) {
    delegates.remove(delegate);
  }

  public GroupRtcInfo currentGroupRtcInfo() {
    return rtcInfo;
  }

  public NEGroupCallInfo currentGroupCallInfo() {
    return currentCall;
  }

  /** Starts a group call of the caller and the callees and joins its room. */
  public NEGroupCallInfo groupCall(GroupCallParam param, String callerAccId, long selfRtcUid) {
    String callId = TextUtils.isEmpty(param.callId) ? UUID.randomUUID().toString() : param.callId;
    List<GroupCallMember> members = new ArrayList<>();
    members.add(new GroupCallMember(callerAccId));
    for (String callee : param.callees) {
      members.add(new GroupCallMember(callee));
    }
    currentCall = new NEGroupCallInfo(callId, callerAccId, members);
    rtcInfo = new GroupRtcInfo(callId, nextCid++, selfRtcUid);
    for (NEGroupCallDelegate delegate : delegates) {
      delegate.onGroupRtcJoinSuccess(rtcInfo);
    }
    return currentCall;
  }

  /** Adds the accounts not yet in the current call and reports the new member list. */
  public void groupInvite(String callId, List<String> accIds) {
    if (currentCall == null || !currentCall.callId.equals(callId)) {
      return;
    }
    for (String accId : accIds) {
      boolean present = false;
      for (GroupCallMember member : currentCall.memberList) {
        present |= member.accId.equals(accId);
      }
      if (!present) {
        currentCall.memberList.add(new GroupCallMember(accId));
      }
    }
    for (NEGroupCallDelegate delegate : delegates) {
      delegate.onGroupMemberListChanged(callId, currentCall.memberList);
    }
  }

  /** Leaves the current call, if any, and reports the hang-up. */
  public void groupHangup() {
    if (currentCall == null) {
      return;
    }
    String callId = currentCall.callId;
    currentCall = null;
    rtcInfo = null;
    for (NEGroupCallDelegate delegate : delegates) {
      delegate.onGroupCallHangup(new GroupCallHangupEvent(callId));
    }
  }
}
