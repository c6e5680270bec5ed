// Stand-in for the call kit's call-state base: a status number, the operations it allows, release to idle.
package com.netease.yunxin.nertc.nertcvideocall.model.impl.state;

import com.netease.yunxin.kit.call.p2p.internal.P2PInfoRecorder;

public abstract class CallState {
  /** Operation positions asked about through errorCode. */
  public static final int OPERATION_CALL = 0;
  public static final int OPERATION_HANGUP = 1;
  public static final int OPERATION_INVITE = 2;

  /** errorCode for an operation the state does not allow. */
  public static final int ERROR_WRONG_STATE = -1;

  protected final P2PInfoRecorder recorder;
  private final int status;
  private final int[] allowedOperations;

  protected CallState(P2PInfoRecorder recorder, int status, int... allowedOperations) {
    this.recorder = recorder;
    this.status = status;
    this.allowedOperations = allowedOperations;
  }

  public int getStatus() {
    return status;
  }

  /** 0 when this state allows the operation at {@code position}, otherwise ERROR_WRONG_STATE. */
  public int errorCode(int position) {
    for (int allowed : allowedOperations) {
      if (allowed == position) {
        return 0;
      }
    }
    return ERROR_WRONG_STATE;
  }

  /** Leaves this state: the recorder goes back to idle. */
  public void release() {
    recorder.setCurrentState(recorder.getIdleState());
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{status=" + status + '}';
  }
}
