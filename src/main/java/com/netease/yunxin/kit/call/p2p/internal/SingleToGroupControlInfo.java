/*
 * Builds, serializes and recognizes the JSON control payload that reports whether a
 * single-to-group invite is waiting or closed. The waiting, closed and closedFromContext factories
 * fill the shared fields from the recorder and the invite request context through base. Each then
 * sets the control type, plus a state, code and message. closedFromInvite fills the same fields
 * from a parsed invitation instead, and takes the channel id and request id as arguments. toJson
 * and fromJson move the object through Gson by the SerializedName keys, and isSingleToGroupControl
 * tells a received payload of this kind from any other.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import com.google.gson.annotations.SerializedName;
import com.netease.yunxin.nertc.nertcvideocall.bean.P2PCustomInfo;
import com.netease.yunxin.nertc.nertcvideocall.utils.GsonUtils;

/** Single-to-group control payload (invite waiting / invite closed) exchanged as JSON. */
final class SingleToGroupControlInfo {
  /**
   * These are the only two controlType values isSingleToGroupControl accepts.
   */
  static final String ACTION_INVITE_WAITING = "invite_waiting";
  static final String ACTION_INVITE_CLOSED = "invite_closed";

  @SerializedName("nertcCallScene")
  String scene;

  @SerializedName("nertcControlType")
  String controlType;

  @SerializedName("callId")
  String callId;

  @SerializedName("channelId")
  String channelId;

  @SerializedName("rtcChannelName")
  String rtcChannelName;

  @SerializedName("inviteBatchId")
  String inviteBatchId;

  @SerializedName("requestId")
  String requestId;

  @SerializedName("inviterAccId")
  String inviterAccId;

  @SerializedName("inviteeAccId")
  String inviteeAccId;

  @SerializedName("state")
  int state;

  @SerializedName("code")
  int code;

  @SerializedName("message")
  String message;

  /**
   * base copies the context's value here, while closedFromInvite stores the current wall-clock
   * time in milliseconds.
   */
  @SerializedName("createdAt")
  double createdAt;

  /**
   * 0 means no positive timeout was known in closedFromInvite, whereas base falls back to the
   * configured timeout instead.
   */
  @SerializedName("inviteTimeoutMs")
  long inviteTimeoutMs;

  @SerializedName("groupCallSwitchEnabled")
  boolean groupCallSwitchEnabled;

  @SerializedName("channelType")
  int channelType;

  /**
   * No factory in this class sets the two legacy fields, so they hold 0 and null unless read back
   * by fromJson.
   */
  @SerializedName("timeoutMs")
  long legacyTimeoutMs;

  @SerializedName("channelName")
  String legacyChannelName;

  /**
   * Instances come only from the factories here or from Gson in fromJson.
   */
  private SingleToGroupControlInfo() {}

  /**
   * Returns null when either argument is null, and marks the invite as waiting with state 1.
   */
  static SingleToGroupControlInfo waiting(
      P2PInfoRecorder recorder, NECallInviteRequestContext context) {
    if (recorder == null || context == null) {
      return null;
    }
    SingleToGroupControlInfo info = base(recorder, context);
    info.controlType = ACTION_INVITE_WAITING;
    info.state = 1;
    return info;
  }

  /**
   * State, code and message are copied from the context as they stand at call time, so the context
   * must already hold its final outcome.
   */
  static SingleToGroupControlInfo closed(
      P2PInfoRecorder recorder, NECallInviteRequestContext context) {
    if (recorder == null || context == null) {
      return null;
    }
    SingleToGroupControlInfo info = base(recorder, context);
    info.controlType = ACTION_INVITE_CLOSED;
    info.state = context.state;
    info.code = context.code;
    info.message = context.message;
    return info;
  }

  /**
   * Same as closed, except that the caller's close state, code and message replace the values held
   * in the context.
   */
  static SingleToGroupControlInfo closedFromContext(
      P2PInfoRecorder recorder,
      NECallInviteRequestContext context,
      int closeCode,
      String closeMessage,
      int closeState) {
    if (recorder == null || context == null) {
      return null;
    }
    SingleToGroupControlInfo info = base(recorder, context);
    info.controlType = ACTION_INVITE_CLOSED;
    info.state = closeState;
    info.code = closeCode;
    info.message = closeMessage;
    return info;
  }

  static SingleToGroupControlInfo closedFromInvite(
      String dispatchChannelId,
      String requestId,
      P2PCustomInfo inviteInfo,
      int closeCode,
      String closeMessage,
      int closeState) {
    if (inviteInfo == null) {
      return null;
    }
    SingleToGroupControlInfo info = new SingleToGroupControlInfo();
    info.scene = SingleToGroupSignalCodec.SCENE;
    info.controlType = ACTION_INVITE_CLOSED;
    info.callId = inviteInfo.getCallId();
    info.channelId = dispatchChannelId;
    info.rtcChannelName = inviteInfo.getSingleToGroupRtcChannelName();
    info.inviteBatchId = inviteInfo.getInviteBatchId();
    info.requestId = requestId;
    info.inviterAccId = inviteInfo.getInviterAccId();
    info.inviteeAccId = inviteInfo.getInviteeAccId();
    info.state = closeState;
    info.code = closeCode;
    info.message = closeMessage;
    info.createdAt = System.currentTimeMillis();
    Long inviteTimeout = inviteInfo.getInviteTimeoutMs();
    // A null or non-positive timeout becomes 0, so -5 or null both give 0L.
    info.inviteTimeoutMs = inviteTimeout != null && inviteTimeout > 0 ? inviteTimeout : 0L;
    info.groupCallSwitchEnabled = inviteInfo.isGroupCallSwitchEnabled();
    info.channelType = SingleToGroupSignalCodec.channelType(inviteInfo);
    return info;
  }

  static SingleToGroupControlInfo fromJson(String json) {
    return GsonUtils.fromJson(json, SingleToGroupControlInfo.class);
  }

  String toJson() {
    return GsonUtils.toJson(this);
  }

  /**
   * Both the scene and one of the two control types must match; a payload with the right scene but
   * controlType "x" gives false.
   */
  boolean isSingleToGroupControl() {
    return SingleToGroupSignalCodec.SCENE.equals(scene)
        && (ACTION_INVITE_WAITING.equals(controlType) || ACTION_INVITE_CLOSED.equals(controlType));
  }

  /**
   * Callers have already checked both arguments for null. The channel type is always the codec's
   * default multi-channel type.
   */
  private static SingleToGroupControlInfo base(
      P2PInfoRecorder recorder, NECallInviteRequestContext context) {
    SingleToGroupControlInfo info = new SingleToGroupControlInfo();
    info.scene = SingleToGroupSignalCodec.SCENE;
    info.callId = recorder.callId;
    info.channelId = recorder.imChannelId();
    info.rtcChannelName = recorder.rtcInfo.channelName;
    info.inviteBatchId = context.inviteBatchId;
    info.requestId = context.requestId;
    info.inviterAccId = context.inviterUserID;
    info.inviteeAccId = context.inviteeUserID;
    info.createdAt = context.createdAt;
    // For example, a context timeout of 0 with a configured timeout of 30000 gives 30000.
    info.inviteTimeoutMs =
        context.inviteTimeoutMs > 0 ? context.inviteTimeoutMs : recorder.configInfo.timeout;
    info.groupCallSwitchEnabled = recorder.configInfo.enableSingleToGroupCall;
    info.channelType = SingleToGroupSignalCodec.DEFAULT_MULTI_CHANNEL_TYPE;
    return info;
  }
}
