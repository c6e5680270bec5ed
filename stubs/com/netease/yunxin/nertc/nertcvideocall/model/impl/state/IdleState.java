// Stand-in for the call kit's idle state (status 0).
package com.netease.yunxin.nertc.nertcvideocall.model.impl.state;

import com.netease.yunxin.kit.call.p2p.internal.P2PInfoRecorder;

public class IdleState extends CallState {
  public IdleState(P2PInfoRecorder recorder) {
    super(recorder, 0, OPERATION_CALL);
  }
}
