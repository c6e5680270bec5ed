// Stand-in for the call kit's in-call state (status 3).
package com.netease.yunxin.nertc.nertcvideocall.model.impl.state;

import com.netease.yunxin.kit.call.p2p.internal.P2PInfoRecorder;

public class DialogState extends CallState {
  public DialogState(P2PInfoRecorder recorder) {
    super(recorder, 3, OPERATION_HANGUP, OPERATION_INVITE);
  }
}
