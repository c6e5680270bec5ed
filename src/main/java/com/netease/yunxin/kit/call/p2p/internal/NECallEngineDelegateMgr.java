/*
 * Keeps the engine's delegates in a copy-on-write list. Each delivery loop walks a snapshot taken
 * when it starts, so a delegate that adds or removes delegates during an event, such as a page
 * finishing in onCallEnd, does not disturb that delivery.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallInviteStateInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the engine's delegates and hands each event to all of them, in the order they came. */
final class NECallEngineDelegateMgr {
  private final List<NECallEngineDelegate> delegates = new CopyOnWriteArrayList<>();

  void addDelegate(NECallEngineDelegate delegate) {
    // Null and duplicate registrations are ignored, so each delegate hears each event once.
    if (delegate != null && !delegates.contains(delegate)) {
      delegates.add(delegate);
    }
  }

  void removeDelegate(NECallEngineDelegate delegate) {
    // Removing a delegate that was never added does nothing.
    delegates.remove(delegate);
  }

  void onCallConnected(NECallInfo info) {
    for (NECallEngineDelegate delegate : delegates) {
      delegate.onCallConnected(info);
    }
  }

  void onCallEnd(NECallEndInfo info) {
    for (NECallEngineDelegate delegate : delegates) {
      delegate.onCallEnd(info);
    }
  }

  void onCallInviteStateChanged(List<NECallInviteStateInfo> infos) {
    for (NECallEngineDelegate delegate : delegates) {
      delegate.onCallInviteStateChanged(infos);
    }
  }
}
