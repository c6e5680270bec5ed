package com.netease.yunxin.kit.call.p2p;

import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode;
import com.netease.yunxin.kit.call.NEResultObserver;
import com.netease.yunxin.kit.call.p2p.internal.NECallEngineImpl;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig;

import java.util.List;

/** The one-to-one call engine: places and ends calls and reports their events to delegates. */
public abstract class NECallEngine {

  public static NECallEngine sharedInstance() {
    return NECallEngineImpl.getInstance();
  }

  public abstract void addCallDelegate(NECallEngineDelegate delegate);

  public abstract void removeCallDelegate(NECallEngineDelegate delegate);

  /** Hands the mode to the RTC engine and returns its result code (0 on success). */
  public abstract int setAINSMode(NERtcAudioAINSMode mode);

  /** Never null: an idle engine gives a call info with status 0 and no call id. */
  public abstract NECallInfo getCallInfo();

  /**
   * Calls accId. The observer gets the call info once the invitation is out, or null when the call
   * could not be placed. A call nobody answers ends at the configured timeout.
   */
  public abstract void call(
      String accId,
      int callType,
      String rtcChannelName,
      NECallPushConfig pushConfig,
      NEResultObserver<NECallInfo> observer);

  /**
   * Ends the current call (cancel while calling out, close once connected); the delegates get
   * onCallEnd. With no call the observer is told at once and nothing else happens.
   */
  public abstract void hangup(NEResultObserver<Void> observer);

  /**
   * Invites more users into the current call (single-to-group). The observer gets the accounts
   * actually invited after normalising, or null when there is no call to invite into; their
   * invite states reach the delegates through onCallInviteStateChanged.
   */
  public abstract void inviteUsers(List<String> accIds, NEResultObserver<List<String>> observer);
}
