// Stand-in for the call kit UI's group call manager: the current group call, from the group call.
package com.netease.yunxin.nertc.ui.group;

import com.netease.yunxin.kit.call.group.NEGroupCall;
import com.netease.yunxin.kit.call.group.NEGroupCallInfo;

public final class GroupCallUIManager {
  public static final Companion Companion = new Companion();
  private static final GroupCallUIManager INSTANCE = new GroupCallUIManager();

  public static final class Companion {
    private Companion() {}

    public GroupCallUIManager getInstance() {
      return INSTANCE;
    }
  }

  private GroupCallUIManager() {}

  public NEGroupCallInfo getCurrentGroupCallInfo() {
    return NEGroupCall.instance().currentGroupCallInfo();
  }
}
