/*
 * Converts the call state held in a P2PInfoRecorder into parameter objects for the NIM V2
 * signalling API and the internal call beans, and turns that state back into public model objects
 * such as NECallInfo, NEUserInfo and NEInviteInfo. Most builders first check the recorder's
 * required identifiers, and if one is empty they log an error and return null, so callers must
 * handle null. Extension strings are JSON built through P2PCustomInfo, P2PControlInfo or
 * SingleToGroupSignalCodec. The accept, reject and cancel overloads funnel into four-argument
 * variants that share buildAcceptExtra, and the class keeps no state apart from its log tag.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.v2.avsignalling.config.V2NIMSignallingConfig;
import com.netease.nimlib.sdk.v2.avsignalling.config.V2NIMSignallingPushConfig;
import com.netease.nimlib.sdk.v2.avsignalling.config.V2NIMSignallingRtcConfig;
import com.netease.nimlib.sdk.v2.avsignalling.enums.V2NIMSignallingChannelType;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingAcceptInviteParams;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingCallParams;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingCallSetupParams;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingCancelInviteParams;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingRejectInviteParams;
import com.netease.yunxin.kit.alog.ParameterMap;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallType;
import com.netease.yunxin.kit.call.p2p.model.NEInviteInfo;
import com.netease.yunxin.kit.call.p2p.model.NERtcInfo;
import com.netease.yunxin.kit.call.p2p.model.NESignalInfo;
import com.netease.yunxin.kit.call.p2p.model.NEUserInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.CloseParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.ControlParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.JoinParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.P2PControlInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.P2PCustomInfo;
import com.netease.yunxin.nertc.nertcvideocall.utils.CallLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static, package-visible conversions; every method reads from the recorder passed in
 * and never writes to it.
 */
final class TypeConvertor {
  private static final String TAG = "TypeConvertor";

  /**
   * Builds the outgoing call request. It needs a non-null recorder plus a non-empty other-user
   * account, request id and RTC channel name, and returns null on the first one missing. The
   * channel type comes from recorder.callType() through toChannelType, so an unknown value falls
   * back to audio.
   */
  static V2NIMSignallingCallParams toCallExParam(
      long userId,
      P2PInfoRecorder p2PInfoRecorder,
      V2NIMSignallingPushConfig v2NIMSignallingPushConfig) {
    if (p2PInfoRecorder == null) {
      CallLog.e(TAG, "toCallExParam, error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(p2PInfoRecorder.otherUser.accId)) {
      CallLog.e(TAG, "toCallExParam, error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(p2PInfoRecorder.imInfo.requestId)) {
      CallLog.e(TAG, "toCallExParam, error imInfo.requestId is null.");
      return null;
    }
    if (TextUtils.isEmpty(p2PInfoRecorder.rtcInfo.channelName)) {
      CallLog.e(TAG, "toCallExParam, error rtcInfo.channelName is null.");
      return null;
    }

    // The server extension is built before the channel extension because the channel extension
    // embeds all of its keys.
    String serverExtension = buildP2PCallServerExtension(p2PInfoRecorder);
    String channelExtension =
        buildCallChannelExtension(p2PInfoRecorder.imInfo.globalExtraCopy, serverExtension);

    V2NIMSignallingConfig v2NIMSignallingConfig = new V2NIMSignallingConfig();
    v2NIMSignallingConfig.setSelfUid(userId);
    v2NIMSignallingConfig.setOfflineEnabled(p2PInfoRecorder.configInfo.enableSignalOffline);

    V2NIMSignallingRtcConfig v2NIMSignallingRtcConfig = new V2NIMSignallingRtcConfig();
    v2NIMSignallingRtcConfig.setRtcChannelName(p2PInfoRecorder.rtcInfo.channelName);
    v2NIMSignallingRtcConfig.setRtcParams(p2PInfoRecorder.rtcInfo.requestForChannelInfo);

    return new V2NIMSignallingCallParams.Builder(
            p2PInfoRecorder.otherUser.accId,
            p2PInfoRecorder.imInfo.requestId,
            toChannelType(p2PInfoRecorder.callType()))
        .signallingConfig(v2NIMSignallingConfig)
        .pushConfig(v2NIMSignallingPushConfig)
        .rtcConfig(v2NIMSignallingRtcConfig)
        .serverExtension(serverExtension)
        .channelExtension(channelExtension)
        .build();
  }

  /**
   * Has no null check, so a null recorder throws here; toCallExParam validates before calling it.
   * The RTC channel name is written to both channelName and rtcChannelName, and callType is always
   * 0 in this payload.
   */
  static String buildP2PCallServerExtension(P2PInfoRecorder p2PInfoRecorder) {
    return P2PCustomInfo.instance()
        .callId(p2PInfoRecorder.callId)
        .channelName(p2PInfoRecorder.rtcInfo.channelName)
        .rtcChannelName(p2PInfoRecorder.rtcInfo.channelName)
        .channelType(SingleToGroupSignalCodec.extensionChannelType(p2PInfoRecorder))
        .version(p2PInfoRecorder.version)
        .accId(p2PInfoRecorder.currentUserAccId())
        .capability(SingleToGroupSignalCodec.supportedCapabilities())
        .groupCallSwitchEnabled(p2PInfoRecorder.configInfo.enableSingleToGroupCall)
        .extraInfo(p2PInfoRecorder.imInfo.extraInfo)
        .callType(0)
        .globalExtra(p2PInfoRecorder.imInfo.globalExtraCopy)
        .toJson();
  }

  /**
   * Merges globalExtra and then the server extension into one JSON object, so server keys win on
   * conflict. For example, globalExtra {"a":1} with server {"a":2,"b":3} gives {"a":2,"b":3}. If
   * globalExtra is not a JSON object, such as the plain text hello, it is stored under
   * "global_extra" instead.
   */
  private static String buildCallChannelExtension(
      String globalExtra, String signalingServerExtension) {
    JSONObject channelExtension = new JSONObject();
    if (!TextUtils.isEmpty(globalExtra)) {
      try {
        mergeJsonObject(channelExtension, new JSONObject(globalExtra));
      } catch (JSONException e) {
        // If storing the raw text also fails, the object simply lacks it, and merging the server
        // extension still proceeds.
        try {
          channelExtension.put("global_extra", globalExtra);
        } catch (JSONException ignore) {
        }
      }
    }
    try {
      mergeJsonObject(channelExtension, new JSONObject(signalingServerExtension));
      return channelExtension.toString();
    } catch (JSONException e) {
      CallLog.w(TAG, "buildCallChannelExtension parse serverExtension failed.");
      return TextUtils.isEmpty(globalExtra) ? signalingServerExtension : globalExtra;
    }
  }

  /**
   * A shallow, top-level merge: each source key overwrites the same key in target, and a nested
   * object replaces the target's value whole rather than being merged into it.
   */
  private static void mergeJsonObject(JSONObject target, JSONObject source) throws JSONException {
    Iterator<String> keys = source.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      target.put(key, source.opt(key));
    }
  }

  /**
   * Unlike the validating builders, this does not check the recorder, so it must be non-null. The
   * first InvitedInfo argument is the inviter: the current user when this side is the caller,
   * otherwise the other user. The invitee list is always empty.
   */
  static InvitedInfo toInviteInfo(
      P2PInfoRecorder p2PInfoRecorder, int rtcChannelType, String rtcUid, String rtcToken) {
    CallLog.d(
        TAG,
        new ParameterMap("toInviteInfo")
            .append("recorder", p2PInfoRecorder)
            .append("callType", rtcChannelType)
            .append("groupId", rtcUid)
            .append("extra", rtcToken)
            .toValue());
    // The call type is read from imInfo.callType, not from recorder.callType() as toCallExParam
    // does.
    int callType = p2PInfoRecorder.imInfo.callType;
    return new InvitedInfo(
        p2PInfoRecorder.isCaller
            ? p2PInfoRecorder.currentUserAccId()
            : p2PInfoRecorder.otherUser.accId,
        p2PInfoRecorder.otherUser.accId,
        p2PInfoRecorder.imInfo.requestId,
        p2PInfoRecorder.imInfo.channelId,
        new ArrayList<>(),
        rtcChannelType,
        rtcUid,
        callType,
        rtcToken,
        p2PInfoRecorder.version,
        p2PInfoRecorder.rtcInfo.channelName);
  }

  /**
   * Requires the IM channel id, the other-user account and the request id; the RTC channel name is
   * not checked and may be empty.
   */
  static JoinParam toJoinParam(P2PInfoRecorder recorder) {
    if (recorder == null) {
      CallLog.e(TAG, "toJoinParam, error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      CallLog.e(TAG, "toJoinParam, error imInfo.channelId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.otherUser.accId)) {
      CallLog.e(TAG, "toJoinParam, error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
      CallLog.e(TAG, "toJoinParam, error imInfo.requestId is null.");
      return null;
    }
    // This extension carries the global extra, RTC channel name, channel type, version, account,
    // capabilities and group-switch flag, but not callId or extraInfo, unlike
    // buildP2PCallServerExtension.
    return new JoinParam(
        recorder.imInfo.channelId,
        recorder.currentUserRtcUid(),
        P2PCustomInfo.instance()
            .globalExtra(recorder.imInfo.globalExtraCopy)
            .rtcChannelName(recorder.rtcInfo.channelName)
            .channelType(SingleToGroupSignalCodec.extensionChannelType(recorder))
            .version(recorder.version)
            .accId(recorder.currentUserAccId())
            .capability(SingleToGroupSignalCodec.supportedCapabilities())
            .groupCallSwitchEnabled(recorder.configInfo.enableSingleToGroupCall)
            .toJson(),
        recorder.configInfo.enableSignalOffline,
        recorder.rtcInfo.channelName,
        recorder.getRtcTokenTtl(),
        recorder.rtcInfo.requestForChannelInfo);
  }

  // 控制指令.
  static ControlParam toControlParam(
      P2PInfoRecorder recorder,
      Integer cid,
      V2NIMSignallingChannelType channelType,
      Integer state) {
    // Same three required identifiers as toJoinParam; a null return means no control message can
    // be built.
    if (recorder == null) {
      CallLog.e(TAG, "toControlParam, error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      CallLog.e(TAG, "toControlParam, error imInfo.channelId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.otherUser.accId)) {
      CallLog.e(TAG, "toControlParam, error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
      CallLog.e(TAG, "toControlParam, error imInfo.requestId is null.");
      return null;
    }
    // The control payload is addressed to the other user. channelType is dereferenced without a
    // check, so it must be non-null, while a null cid or state is handed to P2PControlInfo as is.
    return new ControlParam(
        recorder.imInfo.channelId,
        recorder.otherUser.accId,
        P2PControlInfo.instance()
            .cid(cid)
            .type(channelType.getValue())
            .state(state)
            .globalExtra(recorder.imInfo.globalExtraCopy)
            .rtcChannelName(recorder.rtcInfo.channelName)
            .toJson());
  }

  /**
   * Only the IM channel id is required here. The caller's extension is rewritten by
   * withRtcChannelName, so the close message always carries the RTC channel name when one is
   * known.
   */
  static CloseParam toCloseParam(P2PInfoRecorder recorder, String channelExtension) {
    if (recorder == null) {
      CallLog.e(TAG, "toCloseParam, error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      CallLog.e(TAG, "toCloseParam, error imInfo.channelId is null.");
      return null;
    }
    return new CloseParam(
        recorder.imChannelId(),
        withRtcChannelName(channelExtension, recorder.rtcInfo.channelName),
        recorder.configInfo.enableSignalOffline);
  }

  /**
   * Needs the same fields as toCallExParam plus channelId. The accept extension is built with no
   * offset, reason or source. The token TTL is set on the RTC config here, while toCallExParam
   * does not set it.
   */
  static V2NIMSignallingCallSetupParams toJoinAndAcceptParam(
      long userId, P2PInfoRecorder recorder) {
    if (recorder == null) {
      CallLog.e(TAG, "toJoinAndAcceptParam, error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      CallLog.e(TAG, "toJoinAndAcceptParam, error imInfo.channelId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.otherUser.accId)) {
      CallLog.e(TAG, "toJoinAndAcceptParam, error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
      CallLog.e(TAG, "toJoinAndAcceptParam, error imInfo.requestId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.rtcInfo.channelName)) {
      CallLog.e(TAG, "toJoinAndAcceptParam, error rtcInfo.channelName is null.");
      return null;
    }
    // null offset, reason and source are passed through to SingleToGroupSignalCodec unchanged.
    String serverExtension = buildAcceptExtra(recorder, null, null, null);

    V2NIMSignallingConfig signallingConfig = new V2NIMSignallingConfig();
    signallingConfig.setOfflineEnabled(recorder.configInfo.enableSignalOffline);
    signallingConfig.setSelfUid(userId);

    V2NIMSignallingRtcConfig signallingRtcConfig = new V2NIMSignallingRtcConfig();
    signallingRtcConfig.setRtcChannelName(recorder.rtcInfo.channelName);
    signallingRtcConfig.setRtcParams(recorder.rtcInfo.requestForChannelInfo);
    signallingRtcConfig.setRtcTokenTtl(recorder.getRtcTokenTtl());

    // Unlike toCallExParam, no push config or channel extension is set; only the server extension
    // built from buildAcceptExtra is attached.
    return new V2NIMSignallingCallSetupParams.Builder(
            recorder.imChannelId(), recorder.otherUser.accId, recorder.imInfo.requestId)
        .signallingConfig(signallingConfig)
        .rtcConfig(signallingRtcConfig)
        .serverExtension(serverExtension)
        .build();
  }

  /** 构建接受邀请参数，扩展信息中携带版本号. */
  static V2NIMSignallingAcceptInviteParams toInviteParamBuilder(P2PInfoRecorder recorder) {
    CallLog.d(TAG, new ParameterMap("toInviteParamBuilder").append("recorder", recorder).toValue());
    // Four literal nulls match only the private four-argument overload, which then validates the
    // recorder.
    return toInviteParamBuilder(recorder, null, null, null);
  }

  /** 构建接受邀请参数，扩展信息中携带原因及附加信息. */
  static V2NIMSignallingAcceptInviteParams toInviteParamBuilder(
      P2PInfoRecorder recorder, int reason, String source) {
    CallLog.d(
        TAG,
        new ParameterMap("toInviteParamBuilder")
            .append("recorder", recorder)
            .append("reason", reason)
            .append("extraInfo", source)
            .toValue());
    // The int reason is boxed to Integer. The single-argument overload passes null for it.
    return toInviteParamBuilder(recorder, null, reason, source);
  }

  /** 构建拒绝邀请参数. */
  static V2NIMSignallingRejectInviteParams toRejectParamBuilder(
      P2PInfoRecorder recorder, int reason, String source) {
    CallLog.d(
        TAG,
        new ParameterMap("toInviteParamBuilder")
            .append("recorder", recorder)
            .append("reason", reason)
            .append("extraInfo", source)
            .toValue());
    // Passing null as the channel offset selects the public four-argument reject overload, whose
    // reason is a primitive int and therefore never null.
    return toRejectParamBuilder(recorder, null, reason, source);
  }

  /** 构建拒绝邀请参数，校验必要字段后生成扩展信息. */
  static V2NIMSignallingRejectInviteParams toRejectParamBuilder(
      P2PInfoRecorder recorder, String channelOffset, int reason, String source) {
    // Validation mirrors the accept path: recorder, IM channel id, other-user account and request
    // id must all be present.
    if (recorder == null) {
      CallLog.e(TAG, "toInviteParamBuilder, error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      CallLog.e(TAG, "toInviteParamBuilder, error imInfo.channelId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.otherUser.accId)) {
      CallLog.e(TAG, "toInviteParamBuilder, error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
      CallLog.e(TAG, "toInviteParamBuilder, error imInfo.requestId is null.");
      return null;
    }
    // Reject reuses buildAcceptExtra, so accept, reject and cancel extensions all share one format
    // carrying the offset, reason and source.
    return new V2NIMSignallingRejectInviteParams.Builder(
            recorder.imInfo.channelId, recorder.otherUser.accId, recorder.imInfo.requestId)
        .offlineEnabled(recorder.configInfo.enableSignalOffline)
        .serverExtension(buildAcceptExtra(recorder, channelOffset, reason, source))
        .build();
  }

  /** 构建取消邀请参数. */
  static V2NIMSignallingCancelInviteParams toCancelParamBuilder(
      P2PInfoRecorder recorder, int reason, String source) {
    CallLog.d(
        TAG,
        new ParameterMap("toInviteParamBuilder")
            .append("recorder", recorder)
            .append("reason", reason)
            .append("extraInfo", source)
            .toValue());
    // Forwards with a null channel offset; the int reason is boxed into the private overload's
    // Integer parameter.
    return toCancelParamBuilder(recorder, null, reason, source);
  }

  /** 构建取消邀请参数，校验必要字段后生成扩展信息. */
  private static V2NIMSignallingCancelInviteParams toCancelParamBuilder(
      P2PInfoRecorder recorder, String channelOffset, Integer reason, String commandSource) {
    if (recorder == null) {
      CallLog.e(TAG, "toInviteParamBuilder, error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      CallLog.e(TAG, "toInviteParamBuilder, error imInfo.channelId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.otherUser.accId)) {
      CallLog.e(TAG, "toInviteParamBuilder, error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
      CallLog.e(TAG, "toInviteParamBuilder, error imInfo.requestId is null.");
      return null;
    }
    // The offline flag comes from the recorder's config, matching the other invite-response
    // builders.
    return new V2NIMSignallingCancelInviteParams.Builder(
            recorder.imInfo.channelId, recorder.otherUser.accId, recorder.imInfo.requestId)
        .offlineEnabled(recorder.configInfo.enableSignalOffline)
        .serverExtension(buildAcceptExtra(recorder, channelOffset, reason, commandSource))
        .build();
  }

  /** 构建接受邀请参数，校验必要字段后生成扩展信息. */
  private static V2NIMSignallingAcceptInviteParams toInviteParamBuilder(
      P2PInfoRecorder recorder, String channelOffset, Integer reason, String commandSource) {
    if (recorder == null) {
      CallLog.e(TAG, "toInviteParamBuilder, error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      CallLog.e(TAG, "toInviteParamBuilder, error imInfo.channelId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.otherUser.accId)) {
      CallLog.e(TAG, "toInviteParamBuilder, error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
      CallLog.e(TAG, "toInviteParamBuilder, error imInfo.requestId is null.");
      return null;
    }
    // A null reason reaches the codec only through the single-argument public overload or
    // toJoinAndAcceptParam.
    return new V2NIMSignallingAcceptInviteParams.Builder(
            recorder.imInfo.channelId, recorder.otherUser.accId, recorder.imInfo.requestId)
        .offlineEnabled(recorder.configInfo.enableSignalOffline)
        .serverExtension(buildAcceptExtra(recorder, channelOffset, reason, commandSource))
        .build();
  }

  /**
   * Dereferences recorder.version, so it may only be called after the recorder has been checked
   * for null, as every caller does.
   */
  private static String buildAcceptExtra(
      P2PInfoRecorder recorder, String channelOffset, Integer reason, String commandSource) {
    return SingleToGroupSignalCodec.buildAcceptExtra(
        recorder, channelOffset, reason, commandSource, recorder.version);
  }

  /**
   * Adds rtcChannelName to a channel extension. An empty channel name returns the input unchanged,
   * even if it is null. For example, {"k":"v"} with room1 gives
   * {"k":"v","rtcChannelName":"room1"}. Text that is not a JSON object, such as [1], is kept as
   * {"_attachment":"[1]","rtcChannelName":"room1"}.
   */
  private static String withRtcChannelName(String channelExtension, String rtcChannelName) {
    if (TextUtils.isEmpty(rtcChannelName)) {
      return channelExtension;
    }
    JsonObject json = new JsonObject();
    if (!TextUtils.isEmpty(channelExtension)) {
      try {
        JsonElement element = JsonParser.parseString(channelExtension);
        if (element != null && element.isJsonObject()) {
          JsonObject extensionObject = element.getAsJsonObject();
          for (String key : extensionObject.keySet()) {
            json.add(key, extensionObject.get(key));
          }
        } else {
          json.addProperty("_attachment", channelExtension);
        }
      } catch (RuntimeException e) {
        // Gson reports malformed input with unchecked exceptions, so catching RuntimeException
        // keeps unparsable text as an attachment rather than failing.
        json.addProperty("_attachment", channelExtension);
      }
    }
    // Written last, so it overrides any rtcChannelName key already present in the extension.
    json.addProperty("rtcChannelName", rtcChannelName);
    return json.toString();
  }

  /**
   * Never returns null. With no recorder, or a recorder whose state status is 0, it returns a
   * placeholder with null ids, zero numbers and empty sub-objects.
   */
  static NECallInfo toNECallInfo(P2PInfoRecorder recorder) {
    // The short-circuit || keeps currentState from being read when the recorder is null.
    if (recorder == null || recorder.currentState.getStatus() == 0) {
      CallLog.e(TAG, "toNECallInfo, error recorder is null.");
      return new NECallInfo(
          null,
          null,
          new NEUserInfo(null, 0L),
          new NEUserInfo(null, 0L),
          0,
          new NESignalInfo(null, null, null, null, null),
          new NERtcInfo(0L, null, null),
          0);
    }
    NEUserInfo caller;
    NEUserInfo callee;
    // The current user fills the caller slot only when isCaller is set; otherwise the roles swap,
    // so the other user becomes the caller.
    if (recorder.isCaller) {
      caller =
          new NEUserInfo(
              recorder.currentUserAccId(),
              recorder.currentUserRtcUid(),
              recorder.currentUser.isMuteAudio,
              recorder.currentUser.isMuteVideo);
      callee =
          new NEUserInfo(
              recorder.otherUser.accId,
              recorder.otherUser.rtcUid,
              recorder.otherUser.isMuteAudio,
              recorder.otherUser.isMuteVideo);
    } else {
      callee =
          new NEUserInfo(
              recorder.currentUserAccId(),
              recorder.currentUserRtcUid(),
              recorder.currentUser.isMuteAudio,
              recorder.currentUser.isMuteVideo);
      caller =
          new NEUserInfo(
              recorder.otherUser.accId,
              recorder.otherUser.rtcUid,
              recorder.otherUser.isMuteAudio,
              recorder.otherUser.isMuteVideo);
    }
    int callType = recorder.imInfo.callType;
    NESignalInfo signalInfo =
        new NESignalInfo(
            recorder.imChannelId(),
            recorder.imInfo.requestId,
            recorder.imInfo.channelName,
            recorder.imInfo.extraInfo,
            recorder.imInfo.globalExtraCopy);
    // The RTC token comes from the getRtcToken() accessor rather than from a rtcInfo field.
    NERtcInfo rtcInfo =
        new NERtcInfo(
            recorder.rtcInfo.channelId, recorder.rtcInfo.channelName, recorder.getRtcToken());
    return new NECallInfo(
        recorder.callId,
        recorder.currentUserAccId(),
        caller,
        callee,
        callType,
        signalInfo,
        rtcInfo,
        recorder.getCurrentState().getStatus());
  }

  /**
   * A null user maps to a placeholder with a null account and uid 0, so callers always get an
   * object.
   */
  static NEUserInfo toNEUserInfo(P2PInfoRecorder.UserInfo userInfo) {
    if (userInfo == null) {
      return new NEUserInfo(null, 0L);
    }
    return new NEUserInfo(
        userInfo.accId, userInfo.rtcUid, userInfo.isMuteAudio, userInfo.isMuteVideo);
  }

  /**
   * The inviter is always the side that placed the call. For example, when A calls B, A's recorder
   * uses its own account and B's recorder uses otherUserAccId(), so both report A.
   */
  static String toRtcCustomUserData(P2PInfoRecorder recorder) {
    if (recorder == null) {
      return null;
    }
    String inviter =
        recorder.isCaller ? recorder.currentUserAccId() : recorder.otherUserAccId();
    return P2PCustomInfo.instance()
        .caller(recorder.isCaller)
        .accId(recorder.currentUserAccId())
        .inviter(inviter)
        .rtcChannelName(recorder.rtcInfo.channelName)
        .channelType(SingleToGroupSignalCodec.extensionChannelType(recorder))
        .groupCallSwitchEnabled(recorder.configInfo.enableSingleToGroupCall)
        .toJson();
  }

  /**
   * Not null-checked, so the recorder must be non-null. Every field comes from the other user and
   * imInfo, including multiCallInvite.
   */
  static NEInviteInfo toInviteInfo(P2PInfoRecorder recorder) {
    CallLog.d(TAG, new ParameterMap("toInviteInfo").append("recorder", recorder).toValue());

    return new NEInviteInfo(
        recorder.otherUser.accId,
        recorder.imInfo.callType,
        recorder.imInfo.extraInfo,
        recorder.imInfo.channelId,
        recorder.imInfo.multiCallInvite);
  }

  /**
   * A value that typeOfValue does not recognise, and so returns null for, falls back to the audio
   * channel type; this method never returns null.
   */
  static V2NIMSignallingChannelType toChannelType(int callType) {
    CallLog.i(
        TAG,
        new ParameterMap("convertCallTypeToChannelType").append("callType", callType).toValue());
    V2NIMSignallingChannelType type = V2NIMSignallingChannelType.typeOfValue(callType);
    if (type == null) {
      type = V2NIMSignallingChannelType.V2NIM_SIGNALLING_CHANNEL_TYPE_AUDIO;
    }
    return type;
  }

  /**
   * Only the audio channel type maps to NECallType.AUDIO. Every other value, including null,
   * yields NECallType.VIDEO.
   */
  static int toCallType(V2NIMSignallingChannelType channelType) {
    CallLog.i(
        TAG,
        new ParameterMap("convertChannelTypeToCallType")
            .append("channelType", channelType)
            .toValue());
    return channelType == V2NIMSignallingChannelType.V2NIM_SIGNALLING_CHANNEL_TYPE_AUDIO
        ? NECallType.AUDIO
        : NECallType.VIDEO;
  }
}
