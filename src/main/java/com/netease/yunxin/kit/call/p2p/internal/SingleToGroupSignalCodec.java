package com.netease.yunxin.kit.call.p2p.internal;

import android.text.TextUtils;

import com.netease.yunxin.nertc.nertcvideocall.bean.P2PCustomInfo;

import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the single-to-group parts of the one-to-one signalling extension: the
 * "p2p_to_group" scene with its invite fields, the capability list and the RTC channel type.
 */
final class SingleToGroupSignalCodec {
  /** Scene of single-to-group signals; also the capability name a client lists when it has it. */
  static final String SCENE = "p2p_to_group";

  /** RTC channel type of a one-to-one call that never goes multi-party. */
  static final int P2P_CHANNEL_TYPE = 0;

  /** RTC channel type of a call that may hold more than two parties. */
  static final int DEFAULT_MULTI_CHANNEL_TYPE = 1;

  /** The first version that speaks single-to-group. */
  static final String MIN_VERSION = "4.8.6";

  private SingleToGroupSignalCodec() {}

  static boolean isInvite(P2PCustomInfo info) {
    return info != null && SCENE.equals(info.getScene());
  }

  /** True when the extension lists the single-to-group capability. */
  static boolean supports(P2PCustomInfo info) {
    return info != null && info.getCapability() != null && info.getCapability().contains(SCENE);
  }

  /**
   * True when the other party lists the capability and runs at least MIN_VERSION; the version is
   * the one given, else the extension's own.
   */
  static boolean supportsFromRemote(P2PCustomInfo info, String remoteSdkVersion) {
    if (!supports(info)) {
      return false;
    }
    String version = TextUtils.isEmpty(remoteSdkVersion) ? info.getVersion() : remoteSdkVersion;
    return compareVersion(version, MIN_VERSION) >= 0;
  }

  static String rtcChannelName(P2PCustomInfo info) {
    return info == null ? null : info.getSingleToGroupRtcChannelName();
  }

  /** The extension's channel type, DEFAULT_MULTI_CHANNEL_TYPE when it has none. */
  static int channelType(P2PCustomInfo info) {
    return info != null && info.getChannelType() != null
        ? info.getChannelType()
        : DEFAULT_MULTI_CHANNEL_TYPE;
  }

  /** The channel type this end writes: multi once the call may go or went multi-party. */
  static int extensionChannelType(P2PInfoRecorder recorder) {
    return recorder != null && (recorder.configInfo.enableSingleToGroupCall || recorder.hasEverMulti)
        ? DEFAULT_MULTI_CHANNEL_TYPE
        : P2P_CHANNEL_TYPE;
  }

  static List<String> supportedCapabilities() {
    return Collections.singletonList(SCENE);
  }

  /**
   * The extension of a single-to-group signal (invite, cancel, ...): the invite fields of {@code
   * invitation} (may be null), the event type, and this end's call, channel and capability.
   */
  static String buildSignalExtra(
      P2PCustomInfo invitation,
      P2PInfoRecorder recorder,
      int eventType,
      String rtcChannelName,
      String version) {
    P2PCustomInfo info = ownFields(recorder, version).scene(SCENE).eventType(eventType)
        .rtcChannelName(rtcChannelName)
        .channelType(invitation != null ? channelType(invitation) : DEFAULT_MULTI_CHANNEL_TYPE);
    if (invitation != null) {
      info.callId(invitation.getCallId() != null ? invitation.getCallId() : recorder.callId)
          .inviteBatchId(invitation.getInviteBatchId())
          .initialCallerAccId(invitation.getInitialCallerAccId())
          .inviterAccId(invitation.getInviterAccId())
          .inviteeAccId(invitation.getInviteeAccId())
          .inviteTimeoutMs(invitation.getInviteTimeoutMs());
    } else {
      info.callId(recorder.callId);
    }
    return info.toJson();
  }

  /**
   * The extension of an accept, reject or cancel: offset, reason and source when given, this end's
   * channel and capability, and, while this end holds a single-to-group invite, the invite fields
   * so the inviter can match the answer.
   */
  static String buildAcceptExtra(
      P2PInfoRecorder recorder,
      String channelOffset,
      Integer reason,
      String commandSource,
      String version) {
    P2PCustomInfo info = ownFields(recorder, version)
        .rtcChannelName(recorder.rtcInfo.channelName)
        .channelType(extensionChannelType(recorder))
        .channelOffset(channelOffset)
        .reason(reason)
        .source(commandSource);
    if (recorder.imInfo.multiCallInvite) {
      info.scene(SCENE)
          .callId(recorder.callId)
          .inviteBatchId(recorder.imInfo.inviteBatchId)
          .initialCallerAccId(recorder.imInfo.initialCallerAccId)
          .inviterAccId(recorder.imInfo.inviterAccId)
          .inviteeAccId(recorder.imInfo.inviteeAccId)
          .inviteTimeoutMs(recorder.imInfo.inviteTimeoutMs > 0 ? recorder.imInfo.inviteTimeoutMs : null);
    }
    return info.toJson();
  }

  private static P2PCustomInfo ownFields(P2PInfoRecorder recorder, String version) {
    return P2PCustomInfo.instance()
        .version(version)
        .accId(recorder.currentUserAccId())
        .capability(supportedCapabilities())
        .groupCallSwitchEnabled(recorder.configInfo.enableSingleToGroupCall)
        .globalExtra(recorder.imInfo.globalExtraCopy);
  }

  /** Compares dotted versions number by number; a missing or bad version is the lowest. */
  private static int compareVersion(String a, String b) {
    if (TextUtils.isEmpty(a)) {
      return TextUtils.isEmpty(b) ? 0 : -1;
    }
    String[] left = a.split("\\.");
    String[] right = b.split("\\.");
    for (int i = 0; i < Math.max(left.length, right.length); i++) {
      int l = i < left.length ? parse(left[i]) : 0;
      int r = i < right.length ? parse(right[i]) : 0;
      if (l != r) {
        return l < r ? -1 : 1;
      }
    }
    return 0;
  }

  private static int parse(String part) {
    try {
      return Integer.parseInt(part.trim());
    } catch (NumberFormatException e) {
      return -1;
    }
  }
}
