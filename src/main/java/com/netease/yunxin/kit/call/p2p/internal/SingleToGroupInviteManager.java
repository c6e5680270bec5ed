/*
 * Tracks the per-invitee requests made when a one-to-one call is extended to more members. Each
 * request context sits in the recorder's multiInviteContexts, keyed by requestId, and locally sent
 * signalling params sit in multiInviteParams. A context moves from state 0 (sending) through 1
 * (waiting) and 2 (accept signal) to a closed state, driven by send results, remote control
 * messages, rejections, RTC joins, timeouts or bulk closing; each move may start or cancel a
 * countdown timer and call the member-state callback. Changes the current user sent are mapped to
 * public states, queued by batch key and delivered on the main thread as one list per batch.
 * beginInviteStateBatch and endInviteStateBatch can hold a batch back until it ends.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingInviteParams;
import com.netease.yunxin.kit.alog.ParameterMap;
import com.netease.yunxin.kit.call.common.NECountDownTimer;
import com.netease.yunxin.kit.call.p2p.model.NECallInviteStateInfo;
import com.netease.yunxin.nertc.nertcvideocall.utils.CallLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 单聊升级多人的邀请状态辅助管理器。
 *
 * <p>负责：
 *
 * <ul>
 *   <li>请求上下文维护与邀请计时；
 *   <li>后进人员筛选；
 *   <li>内部邀请状态到对外邀请状态的映射；
 *   <li>邀请者本端的邀请超时通知。
 * </ul>
 *
 * <p>邀请状态变更按批次在主线程合并派发。
 */
final class SingleToGroupInviteManager {
  private static final String TAG = "SingleToGroupInviteManager";

  /**
   * Shared call state; this class reads and changes the recorder's multiInviteContexts and
   * multiInviteParams maps, so contexts live as long as the recorder keeps them.
   */
  private final P2PInfoRecorder recorder;
  private final NECallEngineDelegateMgr delegateMgr;
  private final InviteSentCallback inviteSentCallback;
  private final MemberStateCallback memberStateCallback;
  private final InviteTimeoutCallback inviteTimeoutCallback;

  /**
   * The queue, the hold set and the posted flag are only read or written on the main looper; calls
   * from other threads are reposted through this handler instead of locking.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Queued public infos grouped by batch key; the LinkedHashMap keeps batches in first-enqueued
   * order for the flush.
   */
  private final Map<String, List<NECallInviteStateInfo>> pendingInviteStateInfosByBatch =
      new LinkedHashMap<>();
  /**
   * A batch id in this set keeps its queued infos in the queue on every flush until
   * endInviteStateBatch removes it.
   */
  private final Set<String> heldInviteStateBatchIds = new HashSet<>();
  /**
   * True from posting a flush until that flush runs, so at most one flush is waiting on the
   * handler at a time.
   */
  private boolean inviteStateDispatchPosted = false;

  /**
   * The three callbacks may be null; every notify helper checks for null before calling one.
   */
  SingleToGroupInviteManager(
      @NonNull P2PInfoRecorder recorder,
      @NonNull NECallEngineDelegateMgr delegateMgr,
      @Nullable InviteSentCallback inviteSentCallback,
      @Nullable MemberStateCallback memberStateCallback,
      @Nullable InviteTimeoutCallback inviteTimeoutCallback) {
    this.recorder = recorder;
    this.delegateMgr = delegateMgr;
    this.inviteSentCallback = inviteSentCallback;
    this.memberStateCallback = memberStateCallback;
    this.inviteTimeoutCallback = inviteTimeoutCallback;
  }

  /**
   * Builds the invitee list by trimming, dropping null or blank entries and dropping excluded ids.
   * The LinkedHashSet removes duplicates and keeps first-seen order. Example with current user
   * "me": [" b ", "b", "me", null] becomes ["b"]. A null input returns a new empty list.
   */
  @NonNull
  List<String> normalizeInviteUsers(@Nullable List<String> inviteUsers) {
    LinkedHashSet<String> result = new LinkedHashSet<>();
    if (inviteUsers == null) {
      return new ArrayList<>();
    }
    Set<String> excluded = new HashSet<>();
    if (!TextUtils.isEmpty(recorder.currentUser.accId)) {
      excluded.add(recorder.currentUser.accId);
    }
    // The original peer is excluded only while hasEverMulti is false; after that they are filtered
    // only if they are in the joined snapshot or have a pending invite.
    if (!recorder.hasEverMulti && !TextUtils.isEmpty(recorder.otherUser.accId)) {
      excluded.add(recorder.otherUser.accId);
    }
    excluded.addAll(recorder.joinedMemberAccIdsSnapshot());
    for (NECallInviteRequestContext context : recorder.multiInviteContexts.values()) {
      if (isPendingInviteContext(context)) {
        excluded.add(context.inviteeUserID);
      }
    }
    for (String user : inviteUsers) {
      if (user == null) {
        continue;
      }
      String trimmed = user.trim();
      if (trimmed.length() == 0 || excluded.contains(trimmed)) {
        continue;
      }
      result.add(trimmed);
    }
    return new ArrayList<>(result);
  }

  int pendingInviteeCount() {
    return pendingInviteeCount(recorder);
  }

  /**
   * Counts contexts in states 0, 1 or 2 of the given recorder; a null recorder counts as 0.
   */
  int pendingInviteeCount(@Nullable P2PInfoRecorder recorder) {
    if (recorder == null) {
      return 0;
    }
    int count = 0;
    for (NECallInviteRequestContext context : recorder.multiInviteContexts.values()) {
      if (isPendingInviteContext(context)) {
        count++;
      }
    }
    return count;
  }

  boolean hasPendingInvitee(@Nullable P2PInfoRecorder recorder) {
    return pendingInviteeCount(recorder) > 0;
  }

  /**
   * The context is keyed by requestId, so a second context with the same id replaces the first; a
   * null context or empty id is ignored.
   */
  void addContext(@Nullable NECallInviteRequestContext context) {
    if (context != null && !TextUtils.isEmpty(context.requestId)) {
      recorder.multiInviteContexts.put(context.requestId, context);
    }
  }

  /**
   * Params are stored only next to a context with a valid requestId. Their presence marks the
   * request as sent from this device, which createOrUpdateRemoteWaiting checks. They are removed
   * when the invite fails, is rejected, joins, times out or is bulk closed.
   */
  void addLocalInvite(
      @Nullable NECallInviteRequestContext context,
      @Nullable V2NIMSignallingInviteParams params) {
    addContext(context);
    if (context != null && !TextUtils.isEmpty(context.requestId) && params != null) {
      recorder.multiInviteParams.put(context.requestId, params);
    }
  }

  @Nullable
  V2NIMSignallingInviteParams localInviteParams(@Nullable String requestId) {
    if (TextUtils.isEmpty(requestId)) {
      return null;
    }
    return recorder.multiInviteParams.get(requestId);
  }

  /**
   * Holds a batch so its state changes stay queued. Pair each call with endInviteStateBatch;
   * markPendingInvitesClosed also ends every batch it touches.
   */
  void beginInviteStateBatch(@Nullable String inviteBatchId) {
    if (TextUtils.isEmpty(inviteBatchId)) {
      return;
    }
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post(() -> beginInviteStateBatch(inviteBatchId));
      return;
    }
    heldInviteStateBatchIds.add(inviteBatchId);
    CallLog.i(
        TAG,
        new ParameterMap("beginInviteStateBatch")
            .append("callId", recorder.callId)
            .append("channelId", recorder.imChannelId())
            .append("inviteBatchId", inviteBatchId)
            .toValue());
  }

  /**
   * Releases the hold and schedules a flush, so everything queued for the batch is delivered
   * together. Ending an id that was never held only schedules a flush, which does nothing when the
   * queue is empty.
   */
  void endInviteStateBatch(@Nullable String inviteBatchId) {
    if (TextUtils.isEmpty(inviteBatchId)) {
      return;
    }
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post(() -> endInviteStateBatch(inviteBatchId));
      return;
    }
    heldInviteStateBatchIds.remove(inviteBatchId);
    CallLog.i(
        TAG,
        new ParameterMap("endInviteStateBatch")
            .append("callId", recorder.callId)
            .append("channelId", recorder.imChannelId())
            .append("inviteBatchId", inviteBatchId)
            .toValue());
    scheduleInviteStateDispatchIfNeeded();
  }

  /**
   * Applies a remote message saying an invitee is waiting. An unknown requestId gets a new context
   * in state 1. A known but closed context returns null, so a late waiting message cannot reopen
   * it. The timer starts only when none exists, so a repeated message does not restart the
   * countdown. No invite-state notification is sent.
   */
  @Nullable
  NECallInviteRequestContext createOrUpdateRemoteWaiting(
      @Nullable SingleToGroupControlInfo info) {
    if (info == null || TextUtils.isEmpty(info.requestId)) {
      return null;
    }
    // A requestId with stored params was sent from this device and is already tracked through
    // markInviteSendResult, so the echoed control message is ignored.
    if (recorder.multiInviteParams.containsKey(info.requestId)) {
      CallLog.i(
          TAG,
          new ParameterMap("skipRemoteWaitingForLocalInvite")
              .append("callId", recorder.callId)
              .append("channelId", recorder.imChannelId())
              .append("inviteBatchId", info.inviteBatchId)
              .append("requestId", info.requestId)
              .append("inviter", info.inviterAccId)
              .append("currentUser", recorder.currentUserAccId())
              .append("invitee", info.inviteeAccId)
              .toValue());
      return null;
    }
    NECallInviteRequestContext context = recorder.multiInviteContexts.get(info.requestId);
    if (context == null) {
      context =
          new NECallInviteRequestContext(
              info.inviteBatchId,
              info.requestId,
              info.inviterAccId,
              info.inviteeAccId,
              normalizeCreatedAt(info.createdAt),
              1);
      recorder.multiInviteContexts.put(info.requestId, context);
    } else if (!isPendingInviteContext(context)) {
      return null;
    }
    // remoteControl makes shouldNotifyInviteTimeout return false, so such invites never reach the
    // timeout callback.
    context.remoteControl = true;
    // Uses inviteTimeoutMs when positive, else legacyTimeoutMs, else the configured timeout.
    // Example: (0, 30000) gives 30000; (0, 0) gives recorder.configInfo.timeout.
    context.inviteTimeoutMs = normalizeInviteTimeoutMs(info.inviteTimeoutMs, info.legacyTimeoutMs);
    context.state = 1;
    context.code = info.code;
    context.message = info.message;
    if (context.timer == null) {
      startInviteTimer(context, context.inviteTimeoutMs);
    }
    return context;
  }

  /**
   * Applies a remote closing message, using info.state as the new state. An unknown request is
   * created directly in that state; an already closed one returns null. Cancels the timer and
   * notifies the invite state, which reaches listeners only when the current user is the inviter.
   * The member-state callback is not called.
   */
  @Nullable
  NECallInviteRequestContext markRemoteInviteClosed(@Nullable SingleToGroupControlInfo info) {
    if (info == null || TextUtils.isEmpty(info.requestId)) {
      return null;
    }
    NECallInviteRequestContext context = recorder.multiInviteContexts.get(info.requestId);
    if (context == null) {
      context =
          new NECallInviteRequestContext(
              info.inviteBatchId,
              info.requestId,
              info.inviterAccId,
              info.inviteeAccId,
              normalizeCreatedAt(info.createdAt),
              info.state);
      recorder.multiInviteContexts.put(info.requestId, context);
    } else if (!isPendingInviteContext(context)) {
      return null;
    }
    context.cancelTimer();
    context.remoteControl = true;
    context.inviteTimeoutMs = normalizeInviteTimeoutMs(info.inviteTimeoutMs, info.legacyTimeoutMs);
    context.state = info.state;
    context.code = info.code;
    context.message = info.message;
    notifyInviteStateChanged(context);
    return context;
  }

  @Nullable
  NECallInviteRequestContext getContext(@Nullable String requestId) {
    if (TextUtils.isEmpty(requestId)) {
      return null;
    }
    return recorder.multiInviteContexts.get(requestId);
  }

  /**
   * Returns the context with the largest createdAt in any state; on a tie the first one met in map
   * order wins. markInviteJoined relies on this to find closed invites too.
   */
  @Nullable
  NECallInviteRequestContext findInviteContextByInvitee(@Nullable String invitee) {
    if (TextUtils.isEmpty(invitee)) {
      return null;
    }
    NECallInviteRequestContext latest = null;
    for (NECallInviteRequestContext context : recorder.multiInviteContexts.values()) {
      if (context == null || !stringEquals(context.inviteeUserID, invitee)) {
        continue;
      }
      if (latest == null || context.createdAt > latest.createdAt) {
        latest = context;
      }
    }
    return latest;
  }

  /**
   * Same search as findInviteContextByInvitee, limited to contexts in states 0 to 2.
   */
  @Nullable
  NECallInviteRequestContext findPendingInviteContextByInvitee(@Nullable String invitee) {
    if (TextUtils.isEmpty(invitee)) {
      return null;
    }
    NECallInviteRequestContext latest = null;
    for (NECallInviteRequestContext context : recorder.multiInviteContexts.values()) {
      if (context == null
          || !stringEquals(context.inviteeUserID, invitee)
          || !isPendingInviteContext(context)) {
        continue;
      }
      if (latest == null || context.createdAt > latest.createdAt) {
        latest = context;
      }
    }
    return latest;
  }

  // 0：发送中，1：等待应答，2：已收到接受信令
  boolean isPendingInviteContext(@Nullable NECallInviteRequestContext context) {
    // Any state outside 0 to 2 counts as closed, and every mark method that checks this leaves a
    // closed context unchanged and returns false or null.
    return context != null
        && (context.state == 0
            || context.state == 1
            || context.state == 2);
  }

  /**
   * State 0 is left out, so a member is shown as waiting only after the send succeeded or the
   * invite was created by a remote waiting message.
   */
  boolean shouldShowWaitingMember(@Nullable NECallInviteRequestContext context) {
    return context != null
        && (context.state == 1
            || context.state == 2);
  }

  /**
   * Accepts a send result only while the context is still in state 0, so a duplicate result
   * returns false. On success: state 1, fill in the default timeout, start the timer, call the
   * sent callback, then notify the invite state and member state 0. On failure: state 6, drop the
   * params and notify the invite state only.
   */
  boolean markInviteSendResult(
      @Nullable NECallInviteRequestContext context,
      boolean success,
      int code,
      @Nullable String message) {
    if (context == null || context.state != 0) {
      return false;
    }
    context.state =
        success
            ? 1
            : 6;
    context.code = code;
    context.message = message;
    if (!success) {
      recorder.multiInviteParams.remove(context.requestId);
    }
    if (success) {
      // A context created without a timeout falls back to the configured value before the timer
      // starts.
      if (context.inviteTimeoutMs <= 0) {
        context.inviteTimeoutMs = normalizeInviteTimeoutMs(0L);
      }
      startInviteTimer(context);
    }
    if (success && inviteSentCallback != null) {
      inviteSentCallback.onInviteSent(context);
    }
    notifyInviteStateChanged(context);
    if (success) {
      notifyMemberStateChanged(context, 0, 0L);
    }
    return true;
  }

  /**
   * Chooses the closed state as follows. A message already equal to "single-to-group unsupported"
   * gives 10, code 3 gives 11, code 5 or 21 gives 6, and any other code gives 7. Example: code 21
   * gives state 6 with message "invite failed", which is public state 6. Member state 2 is sent
   * with the current time.
   */
  boolean markRejected(@Nullable NECallInviteRequestContext context, int code) {
    if (!isPendingInviteContext(context)) {
      return false;
    }
    context.cancelTimer();
    // This reads the message set before the call, so it must run before the message is overwritten
    // below.
    if ("single-to-group unsupported".equals(context.message)) {
      context.state = 10;
    } else if (code == 3) {
      context.state = 11;
    } else if (code == 5
        || code == 21) {
      context.state = 6;
    } else {
      context.state = 7;
    }
    context.code = code;
    recorder.multiInviteParams.remove(context.requestId);
    if (context.state == 10) {
      context.message = "single-to-group unsupported";
    } else if (context.state == 11) {
      context.message = "invite busy";
    } else if (context.state == 6) {
      context.message = "invite failed";
    } else {
      context.message = "invite rejected";
    }
    notifyInviteStateChanged(context);
    notifyMemberStateChanged(context, 2, System.currentTimeMillis());
    return true;
  }

  /**
   * State 2 keeps the invite pending and its timer running. notifyInviteStateChanged would skip
   * state 2 anyway, so only member state 0 is sent.
   */
  boolean markAcceptedSignal(@Nullable NECallInviteRequestContext context) {
    if (!isPendingInviteContext(context)) {
      return false;
    }
    context.state = 2;
    context.code = 0;
    context.message = "accepted signal";
    notifyMemberStateChanged(context, 0, 0L);
    return true;
  }

  /**
   * Takes the newest context in any state. An RTC join after a timeout or rejection therefore
   * moves it to 5, and the log marks it as recovered. A context already in 5 is returned without a
   * second invite-state notification. Returns null when the invitee has no context.
   */
  @Nullable
  NECallInviteRequestContext markInviteJoined(@Nullable String invitee, long rtcUid) {
    NECallInviteRequestContext context = findInviteContextByInvitee(invitee);
    if (context == null) {
      return null;
    }
    int previousState = context.state;
    boolean alreadyJoined = previousState == 5;
    boolean recoverClosedState =
        !isPendingInviteContext(context) && !alreadyJoined;
    context.cancelTimer();
    context.state = 5;
    context.code = 0;
    context.message =
        recoverClosedState ? "rtc joined after closed invite" : "rtc joined";
    recorder.multiInviteParams.remove(context.requestId);
    if (!alreadyJoined) {
      notifyInviteStateChanged(context);
    }
    CallLog.i(
        TAG,
        new ParameterMap("markSingleToGroupInviteJoined")
            .append("callId", recorder.callId)
            .append("channelId", recorder.imChannelId())
            .append("channelName", recorder.rtcInfo.channelName)
            .append("inviteBatchId", context.inviteBatchId)
            .append("requestId", context.requestId)
            .append("invitee", invitee)
            .append("rtcUid", rtcUid)
            .append("previousState", previousState)
            .append("alreadyJoined", alreadyJoined)
            .append("recoveredFromClosedState", recoverClosedState)
            .toValue());
    return context;
  }

  /**
   * Forces every pending context to the given state, code and message; closed contexts are left
   * alone. The batch ids touched are collected and ended afterwards, which releases any hold so
   * the queued changes flush together.
   */
  void markPendingInvitesClosed(int state, int code, @Nullable String message) {
    Set<String> affectedBatchIds = new HashSet<>();
    for (NECallInviteRequestContext context : recorder.multiInviteContexts.values()) {
      if (!isPendingInviteContext(context)) {
        continue;
      }
      context.cancelTimer();
      context.state = state;
      context.code = code;
      context.message = message;
      recorder.multiInviteParams.remove(context.requestId);
      if (!TextUtils.isEmpty(context.inviteBatchId)) {
        affectedBatchIds.add(context.inviteBatchId);
      }
      notifyInviteStateChanged(context);
      notifyMemberStateChanged(context, 2, System.currentTimeMillis());
      CallLog.i(
          TAG,
          new ParameterMap("markPendingSingleToGroupInviteClosed")
              .append("callId", recorder.callId)
              .append("channelId", recorder.imChannelId())
              .append("channelName", recorder.rtcInfo.channelName)
              .append("inviteBatchId", context.inviteBatchId)
              .append("requestId", context.requestId)
              .append("currentUser", recorder.currentUserAccId())
              .append("invitee", context.inviteeUserID)
              .append("rtcUid", recorder.getRtcUid(context.inviteeUserID, false))
              .append("state", state)
              .append("code", code)
              .append("message", message)
              .toValue());
    }
    // Batches are ended only after the loop, so every context of a batch is queued before the hold
    // is released.
    for (String inviteBatchId : affectedBatchIds) {
      endInviteStateBatch(inviteBatchId);
    }
  }

  /**
   * The log is written even with nothing pending; contexts are closed with state 6 only when the
   * count is above 0.
   */
  void markPendingInvitesJoinFailed(int code, @Nullable String message) {
    int pendingCount = pendingInviteeCount();
    CallLog.i(
        TAG,
        new ParameterMap("markPendingSingleToGroupInvitesJoinFailed")
            .append("callId", recorder.callId)
            .append("channelId", recorder.imChannelId())
            .append("channelName", recorder.rtcInfo.channelName)
            .append("requestId", recorder.imInfo.requestId)
            .append("inviteBatchId", recorder.imInfo.inviteBatchId)
            .append("currentUser", recorder.currentUserAccId())
            .append("rtcUid", recorder.currentUserRtcUid())
            .append("pendingCount", pendingCount)
            .append("code", code)
            .append("message", message)
            .toValue());
    if (pendingCount > 0) {
      markPendingInvitesClosed(6, code, message);
    }
  }

  /**
   * Runs from the timer's onFinish. It checks the pending state again, so a timer that fires after
   * the invite closed does nothing. wasWaitingMember is read before the state becomes 8, because
   * only state 1, not 2, can lead to the timeout callback. Params are removed after all
   * notifications.
   */
  private void markInviteTimeout(@Nullable NECallInviteRequestContext context) {
    if (!isPendingInviteContext(context)) {
      return;
    }
    boolean wasWaitingMember = context.state == 1;
    context.cancelTimer();
    context.state = 8;
    context.code = NECallEngineImpl.REASON_TIMEOUT;
    context.message = "invite timeout";
    notifyInviteStateChanged(context);
    notifyMemberStateChanged(context, 2, System.currentTimeMillis());
    CallLog.i(
        TAG,
        new ParameterMap("markSingleToGroupInviteTimeout")
            .append("callId", recorder.callId)
            .append("channelId", recorder.imChannelId())
            .append("inviteBatchId", context.inviteBatchId)
            .append("requestId", context.requestId)
            .append("invitee", context.inviteeUserID)
            .append("remoteControl", context.remoteControl)
            .append("inviteTimeoutMs", context.inviteTimeoutMs)
            .append("wasWaiting", wasWaitingMember)
            .toValue());
    notifyInviteTimeout(context, wasWaitingMember);
    recorder.multiInviteParams.remove(context.requestId);
  }

  void markInviteTimeoutForTest(@Nullable NECallInviteRequestContext context) {
    markInviteTimeout(context);
  }

  /**
   * Reads the current state, so after markInviteTimeout has set state 8 this returns false.
   */
  boolean shouldNotifyInviteTimeout(@Nullable NECallInviteRequestContext context) {
    return shouldNotifyInviteTimeout(
        context, context != null && context.state == 1);
  }

  // 仅本端发起且非远端控制的等待中邀请才通知超时
  private boolean shouldNotifyInviteTimeout(
      @Nullable NECallInviteRequestContext context, boolean wasWaitingMember) {
    // Requires a waiting invite that came from no remote control message, a timeout callback and
    // an inviter equal to a non-empty current user.
    if (!wasWaitingMember || context == null || context.remoteControl || inviteTimeoutCallback == null) {
      return false;
    }
    String currentUserAccId = recorder.currentUserAccId();
    return currentUserAccId != null
        && currentUserAccId.length() > 0
        && stringEquals(context.inviterUserID, currentUserAccId);
  }

  // 小于 1e10 视为秒级时间戳，转换为毫秒
  private long normalizeCreatedAt(double createdAt) {
    // A createdAt of zero or less means no time was given, so the current time is used. Example of
    // the seconds rule: 1_700_000_000.5 becomes 1_700_000_000_500 ms; a value already in
    // milliseconds is only truncated to long.
    if (createdAt <= 0) {
      return System.currentTimeMillis();
    }
    return (long) (createdAt < 10_000_000_000D ? createdAt * 1000D : createdAt);
  }

  /**
   * Null-safe equality in which two nulls count as equal.
   */
  private static boolean stringEquals(@Nullable String a, @Nullable String b) {
    if (a == null) {
      return b == null;
    }
    return a.equals(b);
  }

  private void startInviteTimer(@NonNull NECallInviteRequestContext context) {
    startInviteTimer(context, context.inviteTimeoutMs);
  }

  /**
   * Normalizes and stores the timeout, then cancels any existing timer before creating the new
   * one, so a context has at most one live countdown. onTick does nothing; onFinish calls
   * markInviteTimeout for this context.
   */
  private void startInviteTimer(@Nullable NECallInviteRequestContext context, long timeoutMs) {
    if (context == null) {
      return;
    }
    long finalTimeoutMs = normalizeInviteTimeoutMs(timeoutMs);
    context.inviteTimeoutMs = finalTimeoutMs;
    context.cancelTimer();
    context.timer = new NECountDownTimer();
    context.timer.start(
        context.requestId,
        finalTimeoutMs,
        new NECountDownTimer.TimerNotify() {
          @Override
          public void onTick(String requestId, long millisUntilFinished) {}

          @Override
          public void onFinish() {
            markInviteTimeout(context);
          }
        });
    CallLog.i(
        TAG,
        new ParameterMap("startSingleToGroupInviteTimer")
            .append("callId", recorder.callId)
            .append("channelId", recorder.imChannelId())
            .append("inviteBatchId", context.inviteBatchId)
            .append("requestId", context.requestId)
            .append("invitee", context.inviteeUserID)
            .append("remoteControl", context.remoteControl)
            .append("inviteTimeoutMs", finalTimeoutMs)
            .toValue());
  }

  /**
   * A timeout of zero or less falls back to recorder.configInfo.timeout.
   */
  private long normalizeInviteTimeoutMs(long timeoutMs) {
    if (timeoutMs > 0) {
      return timeoutMs;
    }
    return recorder.configInfo.timeout;
  }

  private long normalizeInviteTimeoutMs(long inviteTimeoutMs, long legacyTimeoutMs) {
    return normalizeInviteTimeoutMs(inviteTimeoutMs > 0 ? inviteTimeoutMs : legacyTimeoutMs);
  }

  /**
   * The member states sent are 0 with timestamp 0 for waiting or accepted invites, and 2 with the
   * current time for closed ones.
   */
  private void notifyMemberStateChanged(
      @NonNull NECallInviteRequestContext context, int state, long timestampMs) {
    if (memberStateCallback != null) {
      memberStateCallback.onMemberStateChanged(context, state, timestampMs);
    }
  }

  private void notifyInviteTimeout(
      @Nullable NECallInviteRequestContext context, boolean wasWaitingMember) {
    if (!shouldNotifyInviteTimeout(context, wasWaitingMember)) {
      return;
    }
    inviteTimeoutCallback.onInviteTimeout(context);
  }

  /**
   * Only the inviter's own device publishes invite states. State 2 is skipped, so listeners keep
   * seeing the invite as waiting until it joins or closes. Everything else becomes a public info
   * and is queued.
   */
  private void notifyInviteStateChanged(@Nullable NECallInviteRequestContext context) {
    if (context == null) {
      return;
    }
    String currentUserAccId = recorder.currentUserAccId();
    if (TextUtils.isEmpty(currentUserAccId)
        || !TextUtils.equals(context.inviterUserID, currentUserAccId)) {
      CallLog.i(
          TAG,
          new ParameterMap("skipInviteStateChangedForNonInviter")
              .append("callId", recorder.callId)
              .append("channelId", recorder.imChannelId())
              .append("inviteBatchId", context.inviteBatchId)
              .append("requestId", context.requestId)
              .append("inviter", context.inviterUserID)
              .append("currentUser", currentUserAccId)
              .append("invitee", context.inviteeUserID)
              .append("state", context.state)
              .toValue());
      return;
    }
    if (context.state == 2) {
      CallLog.i(
          TAG,
          new ParameterMap("skipAcceptedSignalInviteStateChanged")
              .append("callId", recorder.callId)
              .append("channelId", recorder.imChannelId())
              .append("inviteBatchId", context.inviteBatchId)
              .append("requestId", context.requestId)
              .append("invitee", context.inviteeUserID)
              .toValue());
      return;
    }
    NECallInviteStateInfo info =
        new NECallInviteStateInfo(
            recorder.callId,
            recorder.imChannelId(),
            context.inviteBatchId,
            context.requestId,
            context.inviterUserID,
            context.inviteeUserID,
            toPublicInviteState(context.state),
            context.code,
            context.message);
    enqueueInviteStateChanged(info, context.state);
  }

  /**
   * Adds the info to its batch list on the main thread and schedules a flush unless one is already
   * posted or the batch is held.
   */
  private void enqueueInviteStateChanged(
      @NonNull NECallInviteStateInfo info, int internalState) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post(() -> enqueueInviteStateChanged(info, internalState));
      return;
    }
    String batchKey = inviteStateBatchKey(info);
    List<NECallInviteStateInfo> batchInfos = pendingInviteStateInfosByBatch.get(batchKey);
    if (batchInfos == null) {
      batchInfos = new ArrayList<>();
      pendingInviteStateInfosByBatch.put(batchKey, batchInfos);
    }
    batchInfos.add(info);
    CallLog.i(
        TAG,
        new ParameterMap("enqueueInviteStateChanged")
            .append("callId", info.callId)
            .append("channelId", info.channelId)
            .append("inviteBatchId", info.inviteBatchId)
            .append("requestId", info.requestId)
            .append("inviter", info.inviterUserID)
            .append("invitee", info.inviteeUserID)
            .append("state", internalState)
            .append("publicState", info.state)
            .append("code", info.reasonCode)
            .append("message", info.message)
            .toValue());
    // A flush already posted will pick up this info; a held batch waits for endInviteStateBatch.
    if (inviteStateDispatchPosted || heldInviteStateBatchIds.contains(batchKey)) {
      return;
    }
    scheduleInviteStateDispatchIfNeeded();
  }

  /**
   * Sets the flag before posting, so calls made before the flush runs do not post a second flush.
   */
  private void scheduleInviteStateDispatchIfNeeded() {
    if (inviteStateDispatchPosted) {
      return;
    }
    inviteStateDispatchPosted = true;
    mainHandler.post(this::flushInviteStateChanged);
  }

  /**
   * Copies and clears the queue and resets the flag before delivering. A delegate that triggers
   * new changes then fills a fresh queue and schedules another flush instead of changing the map
   * being iterated. Held batches are put back.
   */
  private void flushInviteStateChanged() {
    if (pendingInviteStateInfosByBatch.isEmpty()) {
      inviteStateDispatchPosted = false;
      return;
    }
    Map<String, List<NECallInviteStateInfo>> snapshot =
        new LinkedHashMap<>(pendingInviteStateInfosByBatch);
    pendingInviteStateInfosByBatch.clear();
    inviteStateDispatchPosted = false;
    for (Map.Entry<String, List<NECallInviteStateInfo>> entry : snapshot.entrySet()) {
      // 仍被持有的批次留待批次结束后再派发
      if (heldInviteStateBatchIds.contains(entry.getKey())) {
        pendingInviteStateInfosByBatch.put(entry.getKey(), entry.getValue());
        continue;
      }
      List<NECallInviteStateInfo> batchInfos = new ArrayList<>(entry.getValue());
      CallLog.i(
          TAG,
          new ParameterMap("notifyInviteStateChanged")
              .append("callId", recorder.callId)
              .append("channelId", recorder.imChannelId())
              .append("inviteBatchId", entry.getKey())
              .append("count", batchInfos.size())
              .append("infos", batchInfos)
              .toValue());
      // One delegate call per batch, with an unmodifiable copy of that batch's infos.
      delegateMgr.onCallInviteStateChanged(Collections.unmodifiableList(batchInfos));
    }
  }

  /**
   * The key is the batch id, else the request id, else an empty string, so infos with neither
   * share one bucket.
   */
  @NonNull
  private String inviteStateBatchKey(@Nullable NECallInviteStateInfo info) {
    if (info == null) {
      return "";
    }
    if (!TextUtils.isEmpty(info.inviteBatchId)) {
      return info.inviteBatchId;
    }
    if (!TextUtils.isEmpty(info.requestId)) {
      return info.requestId;
    }
    return "";
  }

  // 内部邀请状态映射为对外邀请状态
  private int toPublicInviteState(int internalState) {
    // Mapping: 1→0, 5→2, 7→3, 8→4, 9→7, 10→8, 11→5. Every other state, including failed 6 and any
    // unlisted state passed to markPendingInvitesClosed, maps to 6.
    switch (internalState) {
      case 1:
        return 0;
      case 5:
        return 2;
      case 7:
        return 3;
      case 8:
        return 4;
      case 9:
        return 7;
      case 10:
        return 8;
      case 11:
        return 5;
      default:
        return 6;
    }
  }

  boolean shouldIgnoreStaleJoin(@Nullable String invitee) {
    return false;
  }

  /**
   * Called once per successful send, after the timer has started and before the invite-state and
   * member-state notifications.
   */
  interface InviteSentCallback {
    void onInviteSent(@NonNull NECallInviteRequestContext context);
  }

  /**
   * state is 0 for waiting or accepted and 2 for closed; timestampMs is 0 for 0 and the close time
   * for 2.
   */
  interface MemberStateCallback {
    void onMemberStateChanged(
        @NonNull NECallInviteRequestContext context, int state, long timestampMs);
  }

  /**
   * Called only for invites the current user sent that were in state 1 when they timed out and
   * that came from no remote control message.
   */
  interface InviteTimeoutCallback {
    void onInviteTimeout(@NonNull NECallInviteRequestContext context);
  }
}
