// Stand-in for the call kit UI's call operations manager: the current one-to-one call state, read
// from the engine.
package com.netease.yunxin.nertc.ui.p2p;

import com.netease.yunxin.kit.call.p2p.NECallEngine;

public final class CallUIOperationsMgr {
  public static final CallUIOperationsMgr INSTANCE = new CallUIOperationsMgr();

  private CallUIOperationsMgr() {}

  public int currentCallState() {
    return NECallEngine.sharedInstance().getCallInfo().callStatus;
  }
}
