// Stand-in for the call kit's engine delegate: the events the engine raises.
package com.netease.yunxin.kit.call.p2p.model;

import java.util.List;

public interface NECallEngineDelegate {
  void onReceiveInvited(NEInviteInfo info);

  void onCallConnected(NECallInfo info);

  void onCallTypeChange(NECallTypeChangeInfo info);

  void onCallEnd(NECallEndInfo info);

  void onVideoAvailable(String userId, boolean available);

  void onVideoMuted(String userId, boolean mute);

  void onAudioMuted(String userId, boolean mute);

  default void onCallInviteStateChanged(List<NECallInviteStateInfo> infos) {}
}
