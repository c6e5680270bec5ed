// Stand-in for the RTC SDK's AI noise-suppression modes.
package com.netease.lava.nertc.sdk.audio;

public enum NERtcAudioAINSMode {
  kNERtcAudioAINSOff,
  kNERtcAudioAINSNormal,
  kNERtcAudioAINSEnhance
}
