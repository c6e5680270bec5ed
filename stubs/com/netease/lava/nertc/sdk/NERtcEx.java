// Stand-in for the RTC SDK's engine singleton: keeps the AI noise-suppression mode.
package com.netease.lava.nertc.sdk;

import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode;

public final class NERtcEx {
  private static final NERtcEx INSTANCE = new NERtcEx();
  private NERtcAudioAINSMode ainsMode = NERtcAudioAINSMode.kNERtcAudioAINSOff;

  private NERtcEx() {}

  public static NERtcEx getInstance() {
    return INSTANCE;
  }

  /** Keeps the mode; 0 on success, -1 for null. */
  public synchronized int setAINSMode(NERtcAudioAINSMode mode) {
    if (mode == null) {
      return -1;
    }
    ainsMode = mode;
    return 0;
  }

  public synchronized NERtcAudioAINSMode getAINSMode() {
    return ainsMode;
  }
}
