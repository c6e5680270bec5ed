// Stand-in for the call kit's one-to-one signalling extension: a JSON object built field by field (Gson).
package com.netease.yunxin.nertc.nertcvideocall.bean;

import com.google.gson.annotations.SerializedName;
import com.netease.yunxin.nertc.nertcvideocall.utils.GsonUtils;

import java.util.List;

/** Unset (null) fields are left out of the JSON. */
public class P2PCustomInfo {
  @SerializedName("nertcCallScene")
  private String scene;

  @SerializedName("nertcEventType")
  private Integer eventType;

  private String callId;
  private String channelName;
  private String rtcChannelName;
  private Integer channelType;
  private String version;
  private String accId;
  private List<String> capability;
  private Boolean groupCallSwitchEnabled;
  private String extraInfo;
  private Integer callType;
  private String globalExtra;
  private Boolean caller;
  private String inviter;
  private String inviteBatchId;
  private String initialCallerAccId;
  private String inviterAccId;
  private String inviteeAccId;
  private Long inviteTimeoutMs;
  private String channelOffset;

  /** Why a call or invite was refused or ended. */
  private Integer reason;

  private String source;

  public static P2PCustomInfo instance() {
    return new P2PCustomInfo();
  }

  /** null for empty text or text that is not such an object. */
  public static P2PCustomInfo fromJson(String json) {
    return GsonUtils.fromJson(json, P2PCustomInfo.class);
  }

  public String toJson() {
    return GsonUtils.toJson(this);
  }

  public P2PCustomInfo scene(String scene) {
    this.scene = scene;
    return this;
  }

  public P2PCustomInfo eventType(Integer eventType) {
    this.eventType = eventType;
    return this;
  }

  public P2PCustomInfo callId(String callId) {
    this.callId = callId;
    return this;
  }

  public P2PCustomInfo channelName(String channelName) {
    this.channelName = channelName;
    return this;
  }

  public P2PCustomInfo rtcChannelName(String rtcChannelName) {
    this.rtcChannelName = rtcChannelName;
    return this;
  }

  public P2PCustomInfo channelType(int channelType) {
    this.channelType = channelType;
    return this;
  }

  public P2PCustomInfo version(String version) {
    this.version = version;
    return this;
  }

  public P2PCustomInfo accId(String accId) {
    this.accId = accId;
    return this;
  }

  public P2PCustomInfo capability(List<String> capability) {
    this.capability = capability;
    return this;
  }

  public P2PCustomInfo groupCallSwitchEnabled(boolean enabled) {
    this.groupCallSwitchEnabled = enabled;
    return this;
  }

  public P2PCustomInfo extraInfo(String extraInfo) {
    this.extraInfo = extraInfo;
    return this;
  }

  public P2PCustomInfo callType(int callType) {
    this.callType = callType;
    return this;
  }

  public P2PCustomInfo globalExtra(String globalExtra) {
    this.globalExtra = globalExtra;
    return this;
  }

  public P2PCustomInfo caller(boolean caller) {
    this.caller = caller;
    return this;
  }

  public P2PCustomInfo inviter(String inviter) {
    this.inviter = inviter;
    return this;
  }

  public P2PCustomInfo inviteBatchId(String inviteBatchId) {
    this.inviteBatchId = inviteBatchId;
    return this;
  }

  public P2PCustomInfo initialCallerAccId(String initialCallerAccId) {
    this.initialCallerAccId = initialCallerAccId;
    return this;
  }

  public P2PCustomInfo inviterAccId(String inviterAccId) {
    this.inviterAccId = inviterAccId;
    return this;
  }

  public P2PCustomInfo inviteeAccId(String inviteeAccId) {
    this.inviteeAccId = inviteeAccId;
    return this;
  }

  public P2PCustomInfo inviteTimeoutMs(Long inviteTimeoutMs) {
    this.inviteTimeoutMs = inviteTimeoutMs;
    return this;
  }

  public P2PCustomInfo channelOffset(String channelOffset) {
    this.channelOffset = channelOffset;
    return this;
  }

  public P2PCustomInfo reason(Integer reason) {
    this.reason = reason;
    return this;
  }

  public P2PCustomInfo source(String source) {
    this.source = source;
    return this;
  }

  public String getScene() {
    return scene;
  }

  public String getCallId() {
    return callId;
  }

  public String getVersion() {
    return version;
  }

  public List<String> getCapability() {
    return capability;
  }

  public Integer getChannelType() {
    return channelType;
  }

  public String getInviteBatchId() {
    return inviteBatchId;
  }

  public String getInitialCallerAccId() {
    return initialCallerAccId;
  }

  public String getInviterAccId() {
    return inviterAccId;
  }

  public String getInviteeAccId() {
    return inviteeAccId;
  }

  public Long getInviteTimeoutMs() {
    return inviteTimeoutMs;
  }

  /** The reason carried, or {@code defaultCode} when none is. */
  public int getHangupReasonCode(int defaultCode) {
    return reason != null ? reason : defaultCode;
  }

  /** The RTC channel name, falling back to the older channelName key. */
  public String getSingleToGroupRtcChannelName() {
    return rtcChannelName != null && !rtcChannelName.isEmpty() ? rtcChannelName : channelName;
  }

  /** False unless the extension says true. */
  public boolean isGroupCallSwitchEnabled() {
    return Boolean.TRUE.equals(groupCallSwitchEnabled);
  }
}
