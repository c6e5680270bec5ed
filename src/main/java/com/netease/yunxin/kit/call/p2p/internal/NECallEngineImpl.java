/*
 * Runs a one-to-one call as states held in one shared recorder. call fills the recorder and moves
 * it to call-out, an accept of the call's own invite moves it to dialog, and endCall resets it to
 * idle and tells the delegates. Each public action first asks recorder.canOperate and reports null
 * to its observer when refused. Incoming signalling is filtered to the current channel and to
 * other operators, then dispatched by event type.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import android.text.TextUtils;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.avsignalling.V2NIMSignallingService;
import com.netease.nimlib.sdk.v2.avsignalling.config.V2NIMSignallingPushConfig;
import com.netease.nimlib.sdk.v2.avsignalling.enums.V2NIMSignallingEventType;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingRoomInfo;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingCallParams;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingCancelInviteParams;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingInviteParams;
import com.netease.yunxin.kit.alog.ParameterMap;
import com.netease.yunxin.kit.call.NEResultObserver;
import com.netease.yunxin.kit.call.common.NECountDownTimer;
import com.netease.yunxin.kit.call.p2p.NECallEngine;
import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig;
import com.netease.yunxin.nertc.nertcvideocall.bean.CloseParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.P2PCustomInfo;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.CallState;
import com.netease.yunxin.nertc.nertcvideocall.utils.CallLog;

import java.util.List;
import java.util.UUID;

/**
 * The one engine behind NECallEngine.sharedInstance(). It keeps the call in a P2PInfoRecorder,
 * talks to the IM signalling service through what TypeConvertor builds, runs single-to-group
 * invites through SingleToGroupInviteManager and hands incoming signalling events to
 * SingleToGroupEventHandler first.
 *
 * <p>Call end reasons ({@link NECallEndInfo#reasonCode}):
 *
 * <ul>
 *   <li>{@link #REASON_HANGUP} 0: a connected call was hung up, here or by the other party;
 *   <li>{@link #REASON_CANCELED} 1: the caller cancelled before anyone answered;
 *   <li>{@link #REASON_TIMEOUT} 2: nobody answered within the configured timeout;
 *   <li>{@link #REASON_CALL_FAILED} 5: the call could not be sent;
 *   <li>a callee's reject carries its own reason, {@link #REASON_REJECTED} 14 when it has none
 *       (3 is busy).
 * </ul>
 */
public final class NECallEngineImpl extends NECallEngine {
  private static final String TAG = "NECallEngineImpl";

  public static final int REASON_HANGUP = 0;
  public static final int REASON_CANCELED = 1;
  public static final int REASON_TIMEOUT = 2;
  public static final int REASON_CALL_FAILED = 5;
  public static final int REASON_REJECTED = 14;

  /**
   * Created when the class loads; the constructor registers the signalling listener, so events
   * reach this instance from then on.
   */
  private static final NECallEngineImpl INSTANCE = new NECallEngineImpl();

  /**
   * All call state lives here. getCallInfo, the invite manager and the event handler read the same
   * object, and endCall's reset returns it to idle.
   */
  private final P2PInfoRecorder recorder = new P2PInfoRecorder();
  private final NECallEngineDelegateMgr delegateMgr = new NECallEngineDelegateMgr();
  /**
   * sendInviteWaiting runs when an invite has been sent, and cancelTimedOutInvite runs when one
   * times out.
   */
  private final SingleToGroupInviteManager inviteManager =
      new SingleToGroupInviteManager(
          recorder, delegateMgr, this::sendInviteWaiting, null, this::cancelTimedOutInvite);
  /**
   * Shares the recorder and invite manager, so events it consumes update the same invite state the
   * engine reads.
   */
  private final SingleToGroupEventHandler eventHandler =
      new SingleToGroupEventHandler(recorder, inviteManager);
  /**
   * Fetched when INSTANCE is created, before the listener is registered.
   */
  private final V2NIMSignallingService signalling =
      NIMClient.getService(V2NIMSignallingService.class);
  /**
   * Counts down an unanswered outgoing call; it is cancelled on an accept and in endCall.
   */
  private final NECountDownTimer callTimer = new NECountDownTimer();

  private NECallEngineImpl() {
    // The single entry point for signalling events; onSignallingEvent does the filtering.
    signalling.addSignallingListener(this::onSignallingEvent);
  }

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
    // Built from the recorder on each call, so the result reflects the state at that moment.
    return TypeConvertor.toNECallInfo(recorder);
  }

  @Override
  public void call(
      String accId,
      int callType,
      String rtcChannelName,
      NECallPushConfig pushConfig,
      NEResultObserver<NECallInfo> observer) {
    String self = NIMClient.getCurrentAccount();
    CallLog.iApi(
        TAG,
        new ParameterMap("call")
            .append("self", self)
            .append("accId", accId)
            .append("callType", callType)
            .append("rtcChannelName", rtcChannelName)
            .toValue());
    // Refused with null when not logged in, with no callee, for a call to oneself, or when
    // canOperate returns non-zero; the recorder is left untouched.
    if (TextUtils.isEmpty(self)
        || TextUtils.isEmpty(accId)
        || TextUtils.equals(self, accId)
        || recorder.canOperate(CallState.OPERATION_CALL) != 0) {
      notify(observer, null);
      return;
    }
    // The recorder is filled and moved to call-out before the request is sent; if the send fails,
    // endCall resets it.
    recorder.currentUser.accId = self;
    recorder.otherUser.accId = accId;
    recorder.isCaller = true;
    // callId and requestId are fresh UUIDs for each call; onSignallingEvent compares requestId to
    // tell answers to this invite from answers to group invites.
    recorder.callId = UUID.randomUUID().toString();
    recorder.initialCallerAccId = self;
    recorder.imInfo.initialCallerAccId = self;
    recorder.imInfo.requestId = UUID.randomUUID().toString();
    recorder.imInfo.callType = callType;
    // An empty channel name gets a random UUID, so every call has an RTC channel.
    recorder.rtcInfo.channelName =
        TextUtils.isEmpty(rtcChannelName) ? UUID.randomUUID().toString() : rtcChannelName;
    recorder.setCurrentState(recorder.getCallOutState());
    // A null push config is passed on as null.
    V2NIMSignallingPushConfig push =
        pushConfig == null
            ? null
            : new V2NIMSignallingPushConfig(
                pushConfig.needPush,
                pushConfig.pushTitle,
                pushConfig.pushContent,
                pushConfig.pushPayload);
    V2NIMSignallingCallParams params =
        TypeConvertor.toCallExParam(recorder.currentUserRtcUid(), recorder, push);
    signalling.call(
        params,
        result -> {
          // The room's ids and members are recorded before the timer starts and before the
          // observer is told, so the info the observer gets already carries the channel.
          V2NIMSignallingRoomInfo room = result.getRoomInfo();
          recorder.imInfo.roomInfo = room;
          recorder.imInfo.channelId = room.getChannelId();
          recorder.imInfo.channelName = room.getChannelName();
          recorder.rtcInfo.signallingRtcInfo = result.getRtcInfo();
          recorder.batchUpdateRtcUid(room.getMembers());
          // Keyed by callId and set to configInfo.timeout. On expiry the invite is withdrawn and
          // the call ends, both with REASON_TIMEOUT.
          callTimer.start(
              recorder.callId,
              recorder.configInfo.timeout,
              new NECountDownTimer.TimerNotify() {
                @Override
                public void onTick(String id, long millisUntilFinished) {}

                @Override
                public void onFinish() {
                  sendCancel(REASON_TIMEOUT);
                  endCall(REASON_TIMEOUT, "timeout");
                }
              });
          notify(observer, getCallInfo());
        },
        error -> {
          // A failed send ends the call first, so the delegates get onCallEnd with
          // REASON_CALL_FAILED before the observer gets null.
          endCall(REASON_CALL_FAILED, error.getDesc());
          notify(observer, null);
        });
  }

  @Override
  public void hangup(NEResultObserver<Void> observer) {
    // The status is read before any change, because endCall resets the recorder.
    int status = recorder.getCurrentState().getStatus();
    CallLog.iApi(TAG, new ParameterMap("hangup").append("status", status).toValue());
    // A refused hangup still answers the observer with null and changes nothing.
    if (recorder.canOperate(CallState.OPERATION_HANGUP) != 0) {
      notify(observer, null);
      return;
    }
    // While still calling out, the invite is cancelled and the reason is REASON_CANCELED. In any
    // other permitted state the room is closed and the reason is REASON_HANGUP.
    if (status == recorder.getCallOutState().getStatus()) {
      sendCancel(REASON_CANCELED);
      endCall(REASON_CANCELED, "canceled");
    } else {
      CloseParam close = TypeConvertor.toCloseParam(recorder, null);
      // Without a close param no room is closed, but the call still ends locally.
      if (close != null) {
        signalling.closeRoom(
            close.channelId, close.offlineEnabled, close.extension, null, this::logFailure);
      }
      endCall(REASON_HANGUP, "hangup");
    }
    // Called after endCall, so the delegates hear onCallEnd before the observer returns.
    notify(observer, null);
  }

  @Override
  public void inviteUsers(List<String> accIds, NEResultObserver<List<String>> observer) {
    CallLog.iApi(TAG, new ParameterMap("inviteUsers").append("accIds", accIds).toValue());
    // Refused when the state forbids inviting or there is no IM channel yet, for example before
    // the signalling call has succeeded.
    if (recorder.canOperate(CallState.OPERATION_INVITE) != 0
        || TextUtils.isEmpty(recorder.imChannelId())) {
      notify(observer, null);
      return;
    }
    // The normalised list is both what gets invited and what the observer receives.
    List<String> invitees = inviteManager.normalizeInviteUsers(accIds);
    // One batch id groups all invites of this inviteUsers call, and the begin and end calls
    // bracket them for the invite manager.
    String batchId = UUID.randomUUID().toString();
    String self = recorder.currentUserAccId();
    inviteManager.beginInviteStateBatch(batchId);
    for (String invitee : invitees) {
      // Each invitee gets its own requestId, which later events and the timeout cancel use to find
      // this invite.
      NECallInviteRequestContext context =
          new NECallInviteRequestContext(
              batchId, UUID.randomUUID().toString(), self, invitee, System.currentTimeMillis(), 0);
      // Invites wait as long as the call itself, using the same configured timeout.
      context.inviteTimeoutMs = recorder.configInfo.timeout;
      // The invitation data ties the invite to the callId, the batch, the initial caller, the
      // inviter and the invitee.
      P2PCustomInfo invitation =
          P2PCustomInfo.instance()
              .callId(recorder.callId)
              .inviteBatchId(batchId)
              .initialCallerAccId(recorder.initialCallerAccId)
              .inviterAccId(self)
              .inviteeAccId(invitee)
              .inviteTimeoutMs(context.inviteTimeoutMs);
      V2NIMSignallingInviteParams params =
          new V2NIMSignallingInviteParams.Builder(
                  recorder.imChannelId(), invitee, context.requestId)
              .offlineEnabled(recorder.configInfo.enableSignalOffline)
              .serverExtension(
                  eventHandler.buildSignalExtra(
                      invitation,
                      V2NIMSignallingEventType.V2NIM_SIGNALLING_EVENT_TYPE_INVITE.getValue(),
                      recorder.rtcInfo.channelName))
              .build();
      // Recorded before sending, so the send result and a later timeout cancel can find the
      // context and its params.
      inviteManager.addLocalInvite(context, params);
      signalling.invite(
          params,
          ok -> inviteManager.markInviteSendResult(context, true, 0, null),
          error ->
              inviteManager.markInviteSendResult(
                  context, false, error.getCode(), error.getDesc()));
    }
    // The batch closes once all sends have started, not after their results arrive; results come
    // later through markInviteSendResult.
    inviteManager.endInviteStateBatch(batchId);
    // The observer gets the invitees even if some sends later fail.
    notify(observer, invitees);
  }

  /** Incoming signalling: single-to-group events first, then the one-to-one call's own. */
  private void onSignallingEvent(V2NIMSignallingEvent event) {
    // Ignored while idle (status 0), for another channel, or when this account did the operation,
    // so echoes of its own actions are dropped.
    if (recorder.getCurrentState().getStatus() == 0
        || !TextUtils.equals(event.getChannelId(), recorder.imChannelId())
        || TextUtils.equals(event.getOperatorAccountId(), recorder.currentUserAccId())) {
      return;
    }
    // ownRequest means the event answers the call's own invite; callingOut means the call has not
    // connected yet.
    boolean ownRequest = TextUtils.equals(event.getRequestId(), recorder.imInfo.requestId);
    boolean callingOut = recorder.getCurrentState() == recorder.getCallOutState();
    switch (event.getEventType()) {
      case V2NIM_SIGNALLING_EVENT_TYPE_ACCEPT:
        // The group handler sees the accept first. Only an unhandled accept of the call's own
        // invite while calling out connects the call: the timer stops, the state moves to dialog
        // and the delegates are told.
        if (!eventHandler.handleAccept(event) && ownRequest && callingOut) {
          callTimer.cancel();
          recorder.setCurrentState(recorder.getDialogState());
          delegateMgr.onCallConnected(getCallInfo());
        }
        break;
      case V2NIM_SIGNALLING_EVENT_TYPE_REJECT:
        // A rejected group invite is reported to the other party as closed. A rejection of the
        // call's own invite while calling out ends the call with the callee's reason code, or 14
        // when the extension gives none.
        NECallInviteRequestContext rejected = eventHandler.handleReject(event);
        if (rejected != null) {
          sendInviteControl(SingleToGroupControlInfo.closed(recorder, rejected));
        } else if (ownRequest && callingOut) {
          P2PCustomInfo info = P2PCustomInfo.fromJson(event.getServerExtension());
          int reason = info == null ? REASON_REJECTED : info.getHangupReasonCode(REASON_REJECTED);
          endCall(reason, "rejected");
        }
        break;
      case V2NIM_SIGNALLING_EVENT_TYPE_CANCEL_INVITE:
        // Only a cancel the handler reports as CONSUME_AND_TERMINATE ends the call.
        if (eventHandler.handleCancel(event)
            == SingleToGroupEventHandler.CancelHandleResult.CONSUME_AND_TERMINATE) {
          endCall(REASON_CANCELED, "canceled");
        }
        break;
      case V2NIM_SIGNALLING_EVENT_TYPE_LEAVE:
        // A leave the handler does not take ends the call as a hangup only when the other party
        // left; a leave by anyone else does not.
        if (!eventHandler.handleLeave(event)
            && TextUtils.equals(event.getOperatorAccountId(), recorder.otherUserAccId())) {
          endCall(REASON_HANGUP, "other left");
        }
        break;
      case V2NIM_SIGNALLING_EVENT_TYPE_CLOSE:
        // Closing the room ends the call in any state that passed the filter.
        endCall(REASON_HANGUP, "closed");
        break;
      case V2NIM_SIGNALLING_EVENT_TYPE_CONTROL:
        SingleToGroupControlInfo control =
            SingleToGroupControlInfo.fromJson(event.getServerExtension());
        // Controls that are missing or not single-to-group are ignored.
        if (control == null || !control.isSingleToGroupControl()) {
          break;
        }
        // A waiting control creates or updates the remote waiting entry; any other control type
        // closes the remote invite.
        if (SingleToGroupControlInfo.ACTION_INVITE_WAITING.equals(control.controlType)) {
          inviteManager.createOrUpdateRemoteWaiting(control);
        } else {
          inviteManager.markRemoteInviteClosed(control);
        }
        break;
      default:
        break;
    }
  }

  /** InviteSentCallback: the other party learns that the invitee is being waited for. */
  private void sendInviteWaiting(NECallInviteRequestContext context) {
    sendInviteControl(SingleToGroupControlInfo.waiting(recorder, context));
  }

  /** InviteTimeoutCallback: the invite is withdrawn and the other party learns it closed. */
  private void cancelTimedOutInvite(NECallInviteRequestContext context) {
    // Reuses the stored invite's server extension, so the cancel carries the same data; if the
    // stored params are gone the extension is null.
    V2NIMSignallingInviteParams invite = inviteManager.localInviteParams(context.requestId);
    signalling.cancelInvite(
        new V2NIMSignallingCancelInviteParams.Builder(
                recorder.imChannelId(), context.inviteeUserID, context.requestId)
            .offlineEnabled(recorder.configInfo.enableSignalOffline)
            .serverExtension(invite == null ? null : invite.getServerExtension())
            .build(),
        null,
        this::logFailure);
    sendInviteControl(SingleToGroupControlInfo.closed(recorder, context));
  }

  private void sendInviteControl(SingleToGroupControlInfo info) {
    // Nothing is sent for a null info or when the other party's account is empty.
    if (info != null && !TextUtils.isEmpty(recorder.otherUserAccId())) {
      signalling.sendControl(
          recorder.imChannelId(), recorder.otherUserAccId(), info.toJson(), null, this::logFailure);
    }
  }

  /** Withdraws the call's own invite (while calling out). */
  private void sendCancel(int reason) {
    V2NIMSignallingCancelInviteParams cancel =
        TypeConvertor.toCancelParamBuilder(recorder, reason, TAG);
    // When no cancel params can be built, nothing is sent.
    if (cancel != null) {
      signalling.cancelInvite(cancel, null, this::logFailure);
    }
  }

  /** Stops the timer, clears the recorder back to idle, then tells the delegates. */
  private void endCall(int reason, String message) {
    CallLog.i(
        TAG,
        new ParameterMap("endCall")
            .append("callId", recorder.callId)
            .append("reason", reason)
            .append("message", message)
            .toValue());
    // The timer is stopped first so it cannot fire after the end. The reset comes next, so a
    // delegate that calls getCallInfo inside onCallEnd sees an idle engine.
    callTimer.cancel();
    recorder.reset();
    delegateMgr.onCallEnd(new NECallEndInfo(reason, null, message));
  }

  private void logFailure(V2NIMError error) {
    CallLog.w(TAG, "signalling failed: " + error.getCode() + " " + error.getDesc());
  }

  /**
   * Every observer parameter may be null; the result is then dropped.
   */
  private static <T> void notify(NEResultObserver<T> observer, T result) {
    if (observer != null) {
      observer.onResult(result);
    }
  }
}
