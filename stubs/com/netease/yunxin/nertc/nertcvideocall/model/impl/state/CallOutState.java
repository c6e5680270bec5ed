// Stand-in for the call kit's calling-out state (status 1).
package com.netease.yunxin.nertc.nertcvideocall.model.impl.state;

import com.netease.yunxin.kit.call.p2p.internal.P2PInfoRecorder;

public class CallOutState extends CallState {
  public CallOutState(P2PInfoRecorder recorder) {
    super(recorder, 1, OPERATION_HANGUP, OPERATION_INVITE);
  }
}
