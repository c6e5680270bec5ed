// Stand-in for the call kit's being-called state (status 2).
package com.netease.yunxin.nertc.nertcvideocall.model.impl.state;

import com.netease.yunxin.kit.call.p2p.internal.P2PInfoRecorder;

public class InvitedState extends CallState {
  public InvitedState(P2PInfoRecorder recorder) {
    super(recorder, 2, OPERATION_HANGUP);
  }
}
