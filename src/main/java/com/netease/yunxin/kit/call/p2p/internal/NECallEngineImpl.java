package com.netease.yunxin.kit.call.p2p.internal;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode;
import com.netease.yunxin.kit.call.NEResultObserver;
import com.netease.yunxin.kit.call.p2p.NECallEngine;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig;

import java.util.List;

/** The one engine behind NECallEngine.sharedInstance(). */
public final class NECallEngineImpl extends NECallEngine {
  private static final NECallEngineImpl INSTANCE = new NECallEngineImpl();

  private final P2PInfoRecorder recorder = new P2PInfoRecorder();
  private final NECallEngineDelegateMgr delegateMgr = new NECallEngineDelegateMgr();

  private NECallEngineImpl() {}

  public static NECallEngineImpl getInstance() {
    return INSTANCE;
  }

  @Override
  public void addCallDelegate(NECallEngineDelegate delegate) {
    delegateMgr.addDelegate(delegate);
  }

  @Override
  public void removeCallDelegate(NECallEngineDelegate delegate) {
    delegateMgr.removeDelegate(delegate);
  }

  @Override
  public int setAINSMode(NERtcAudioAINSMode mode) {
    return NERtcEx.getInstance().setAINSMode(mode);
  }

  @Override
  public NECallInfo getCallInfo() {
    return TypeConvertor.toNECallInfo(recorder);
  }

  @Override
  public void call(
      String accId,
      int callType,
      String rtcChannelName,
      NECallPushConfig pushConfig,
      NEResultObserver<NECallInfo> observer) {
    if (observer != null) {
      observer.onResult(null);
    }
  }

  @Override
  public void hangup(NEResultObserver<Void> observer) {
    if (observer != null) {
      observer.onResult(null);
    }
  }

  @Override
  public void inviteUsers(List<String> accIds, NEResultObserver<List<String>> observer) {
    if (observer != null) {
      observer.onResult(null);
    }
  }
}
