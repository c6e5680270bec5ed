/*
 * Interprets the signaling events of a one-to-one call being switched into a group call, updating
 * the shared P2PInfoRecorder and the invite states held by SingleToGroupInviteManager. Each
 * handler parses the event's server extension into a P2PCustomInfo and asks
 * SingleToGroupSignalCodec whether it is a single-to-group invite. Reject and accept events also
 * count when their request id already has a context in the manager. handleReject falls back to a
 * pending context found by the rejecting account, marks it rejected with the extension's hangup
 * reason and returns it. handleAccept marks the accepted signal, and handleCancel decides whether
 * a cancel is only consumed or also ends the current ringing invite. The remaining methods pass
 * through to the codec, supplying the recorder and its version.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent;
import com.netease.yunxin.kit.alog.ParameterMap;
import com.netease.yunxin.nertc.nertcvideocall.bean.P2PCustomInfo;
import com.netease.yunxin.nertc.nertcvideocall.utils.CallLog;

import org.json.JSONObject;

/** Owns 1v1 single-to-group signaling state transitions and extension construction. */
final class SingleToGroupEventHandler {
  private static final String TAG = "SingleToGroupEventHandler";

  /**
   * Optional; when it is null, handleCancel treats the invite as not being accepted.
   */
  interface AcceptStateProvider {
    boolean isCurrentInviteAccepting();
  }

  /**
   * NOT_HANDLED means the extension is not a single-to-group invite. CONSUME_AND_TERMINATE is
   * returned only for the current ringing invite that is not being accepted, and CONSUME_ONLY
   * covers every other invite cancel.
   */
  enum CancelHandleResult {
    NOT_HANDLED,
    CONSUME_ONLY,
    CONSUME_AND_TERMINATE
  }

  private final P2PInfoRecorder recorder;
  private final SingleToGroupInviteManager inviteManager;
  private final AcceptStateProvider acceptStateProvider;

  /**
   * Passes a null accept-state provider, so cancels seen by this handler never count as accepting.
   */
  SingleToGroupEventHandler(P2PInfoRecorder recorder, SingleToGroupInviteManager inviteManager) {
    this(recorder, inviteManager, null);
  }

  SingleToGroupEventHandler(
      P2PInfoRecorder recorder,
      SingleToGroupInviteManager inviteManager,
      AcceptStateProvider acceptStateProvider) {
    this.recorder = recorder;
    this.inviteManager = inviteManager;
    this.acceptStateProvider = acceptStateProvider;
  }

  boolean isInvite(P2PCustomInfo info) {
    return SingleToGroupSignalCodec.isInvite(info);
  }

  boolean supportsCapability(P2PCustomInfo info) {
    return SingleToGroupSignalCodec.supports(info);
  }

  boolean supportsRemoteCapability(P2PCustomInfo info, String remoteSdkVersion) {
    return SingleToGroupSignalCodec.supportsFromRemote(info, remoteSdkVersion);
  }

  String rtcChannelName(P2PCustomInfo info) {
    return SingleToGroupSignalCodec.rtcChannelName(info);
  }

  int channelType(P2PCustomInfo info) {
    return SingleToGroupSignalCodec.channelType(info);
  }

  String buildSignalExtra(P2PCustomInfo invitation, int eventType, String rtcChannelName) {
    return SingleToGroupSignalCodec.buildSignalExtra(
        invitation,
        recorder,
        eventType,
        rtcChannelName,
        recorder.version);
  }

  /**
   * Needs a non-null invitation, since every field is read from it without a check; it records
   * that the call has gone multi-party and copies the invite ids into the recorder.
   */
  void applyInviteMetadata(V2NIMSignallingEvent event, P2PCustomInfo invitation) {
    recorder.hasEverMulti = true;
    recorder.initialCallerAccId = invitation.getInitialCallerAccId();
    recorder.imInfo.inviteBatchId = invitation.getInviteBatchId();
    recorder.imInfo.initialCallerAccId = invitation.getInitialCallerAccId();
    recorder.imInfo.inviterAccId = invitation.getInviterAccId();
    recorder.imInfo.inviteeAccId = invitation.getInviteeAccId();
    Long timeout = invitation.getInviteTimeoutMs();
    // A null or non-positive timeout is stored as 0, for example -1 becomes 0L.
    recorder.imInfo.inviteTimeoutMs = timeout != null && timeout > 0 ? timeout : 0L;
    CallLog.i(
        TAG,
        new ParameterMap("handleSingleToGroupInvite")
            .append("callId", invitation.getCallId())
            .append("channelId", recorder.imChannelId())
            .append("channelName", recorder.rtcInfo.channelName)
            .append("inviteBatchId", invitation.getInviteBatchId())
            .append("requestId", event.getRequestId())
            .append("inviter", invitation.getInviterAccId())
            .append("invitee", invitation.getInviteeAccId())
            .append("inviteTimeoutMs", recorder.imInfo.inviteTimeoutMs)
            .toValue());
  }

  /**
   * Returns true only when the leave carries a single-to-group invite extension; the only state it
   * changes is the hasEverMulti flag.
   */
  boolean handleLeave(V2NIMSignallingEvent event) {
    P2PCustomInfo invitation = P2PCustomInfo.fromJson(event.getServerExtension());
    if (!SingleToGroupSignalCodec.isInvite(invitation)) {
      return false;
    }
    recorder.hasEverMulti = true;
    CallLog.i(
        TAG,
        new ParameterMap("handleSingleToGroupLeaveEvent")
            .append("callId", recorder.callId)
            .append("channelId", recorder.imChannelId())
            .append("operator", event.getOperatorAccountId())
            .toValue());
    return true;
  }

  /**
   * Returns null when the event neither carries a single-to-group invite nor matches a known
   * request id.
   */
  NECallInviteRequestContext handleReject(V2NIMSignallingEvent event) {
    P2PCustomInfo invitation = P2PCustomInfo.fromJson(event.getServerExtension());
    NECallInviteRequestContext requestContext = inviteManager.getContext(event.getRequestId());
    if (!SingleToGroupSignalCodec.isInvite(invitation) && requestContext == null) {
      return null;
    }
    // Only when the request id is unknown does the invitee's account pick the context; in this
    // branch requestContext is null, so the two event fields in the log are always null.
    if (requestContext == null && invitation != null) {
      NECallInviteRequestContext fallbackRequestContext =
          inviteManager.findPendingInviteContextByInvitee(event.getOperatorAccountId());
      CallLog.i(
          TAG,
          new ParameterMap("handleSingleToGroupRejectFallback")
              .append("callId", recorder.callId)
              .append("eventRequestId", event.getRequestId())
              .append(
                  "eventInviteBatchId",
                  requestContext != null ? requestContext.inviteBatchId : null)
              .append("eventState", requestContext != null ? requestContext.state : null)
              .append(
                  "matchedRequestId",
                  fallbackRequestContext != null ? fallbackRequestContext.requestId : null)
              .append(
                  "matchedInviteBatchId",
                  fallbackRequestContext != null ? fallbackRequestContext.inviteBatchId : null)
              .append("invitee", event.getOperatorAccountId())
              .toValue());
      // The fallback may itself be null when the invitee has no pending invite.
      requestContext = fallbackRequestContext;
    }
    // REASON_REJECTED is used both when no extension could be parsed and as the default when the
    // extension carries no reason.
    int hangupReason =
        invitation != null
            ? invitation.getHangupReasonCode(NECallEngineImpl.REASON_REJECTED)
            : NECallEngineImpl.REASON_REJECTED;
    // A reject with reason 7 whose raw extension explicitly says the group switch is off gets an
    // explanatory message before it is marked.
    if (isSingleToGroupSwitchDisabledReject(event, invitation, hangupReason)
        && requestContext != null) {
      requestContext.message = "single-to-group unsupported";
    }
    // markRejected is called even with a null context, and a false result is logged as stale only
    // when a context exists.
    if (!inviteManager.markRejected(requestContext, hangupReason) && requestContext != null) {
      CallLog.i(
          TAG,
          new ParameterMap("handleSingleToGroupRejectStale")
              .append("callId", recorder.callId)
              .append("requestId", event.getRequestId())
              .append("inviteBatchId", requestContext.inviteBatchId)
              .append("invitee", event.getOperatorAccountId())
              .append("state", requestContext.state)
              .append("reason", hangupReason)
              .toValue());
    }
    CallLog.i(
        TAG,
        new ParameterMap("handleSingleToGroupReject")
            .append("callId", recorder.callId)
            .append("requestId", event.getRequestId())
            .append(
                "inviteBatchId",
                requestContext != null ? requestContext.inviteBatchId : null)
            .append("invitee", event.getOperatorAccountId())
            .append("reason", hangupReason)
            .toValue());
    // May be null even though the event was handled, when neither the request id nor the invitee
    // matched a context.
    return requestContext;
  }

  /**
   * Returns true for every recognized event, including stale ones where markAcceptedSignal
   * reported false.
   */
  boolean handleAccept(V2NIMSignallingEvent event) {
    P2PCustomInfo invitation = P2PCustomInfo.fromJson(event.getServerExtension());
    NECallInviteRequestContext requestContext = inviteManager.getContext(event.getRequestId());
    if (!SingleToGroupSignalCodec.isInvite(invitation) && requestContext == null) {
      return false;
    }
    if (!inviteManager.markAcceptedSignal(requestContext) && requestContext != null) {
      CallLog.i(
          TAG,
          new ParameterMap("handleSingleToGroupAcceptStale")
              .append("callId", recorder.callId)
              .append("requestId", event.getRequestId())
              .append("inviteBatchId", requestContext.inviteBatchId)
              .append("invitee", event.getOperatorAccountId())
              .append("state", requestContext.state)
              .toValue());
    }
    CallLog.i(
        TAG,
        new ParameterMap("handleSingleToGroupAccept")
            .append("callId", recorder.callId)
            .append("requestId", event.getRequestId())
            .append("inviteBatchId", requestContext != null ? requestContext.inviteBatchId : null)
            .append("invitee", event.getOperatorAccountId())
            .toValue());
    return true;
  }

  CancelHandleResult handleCancel(V2NIMSignallingEvent event) {
    P2PCustomInfo invitation = P2PCustomInfo.fromJson(event.getServerExtension());
    if (!SingleToGroupSignalCodec.isInvite(invitation)) {
      return CancelHandleResult.NOT_HANDLED;
    }
    // The event matches only when the recorder holds a multi-call invite with the same request id,
    // compared null-safely.
    boolean currentInvite =
        recorder.imInfo.multiCallInvite
            && stringEquals(recorder.imInfo.requestId, event.getRequestId());
    boolean accepting = acceptStateProvider != null && acceptStateProvider.isCurrentInviteAccepting();
    // Only an invite that is still ringing (status 2) and not being accepted may be terminated.
    boolean canTerminate =
        currentInvite
            && !accepting
            && recorder.currentState.getStatus() == 2;
    CallLog.i(
        TAG,
        new ParameterMap("handleSingleToGroupCancel")
            .append("callId", recorder.callId)
            .append("channelId", recorder.imChannelId())
            .append("eventRequestId", event.getRequestId())
            .append("currentRequestId", recorder.imInfo.requestId)
            .append("inviteBatchId", recorder.imInfo.inviteBatchId)
            .append("eventInviteBatchId", invitation.getInviteBatchId())
            .append("operator", event.getOperatorAccountId())
            .append("state", recorder.currentState.getStatus())
            .append("accepting", accepting)
            .append("matchingInvite", currentInvite)
            .append("canTerminate", canTerminate)
            .toValue());
    // For example, a matching request that is not accepting and has status 2 terminates; the same
    // request at any other status is only consumed.
    if (canTerminate) {
      return CancelHandleResult.CONSUME_AND_TERMINATE;
    }
    return CancelHandleResult.CONSUME_ONLY;
  }

  /**
   * Reads the raw server extension again with JSONObject. If the key is absent it gives false, and
   * if the key is false it gives true. Through optBoolean's default, a value that is not a boolean
   * or a boolean string counts as enabled, and a parse failure is logged and gives false.
   */
  private boolean isSingleToGroupSwitchDisabledReject(
      V2NIMSignallingEvent event, P2PCustomInfo invitation, int hangupReason) {
    if (invitation == null || hangupReason != 7) {
      return false;
    }
    try {
      JSONObject extension = new JSONObject(event.getServerExtension());
      return extension.has("groupCallSwitchEnabled")
          && !extension.optBoolean("groupCallSwitchEnabled", true);
    } catch (Exception e) {
      CallLog.w(TAG, "parse groupCallSwitchEnabled failed: " + e);
      return false;
    }
  }

  /**
   * Two nulls count as equal, so an event without a request id matches a recorder that also has
   * none.
   */
  private static boolean stringEquals(String first, String second) {
    if (first == null) {
      return second == null;
    }
    return first.equals(second);
  }
}
