/*
 * Holds the data of one call (users, configuration, RTC and signalling details, per-member media
 * flags) together with the call's current state. The constructor builds four state objects around
 * this recorder and starts in the idle state. Callers switch states with setCurrentState, or with
 * lockCurrentState and unlockCurrentState, which also set a flag that stops reset from releasing
 * the current state. batchUpdateRtcUid fills the accId-to-RTC-uid map and join times from
 * signalling member lists, and the mark methods keep joined members and their media flags. reset
 * clears per-call data, destroy also clears the current user and configuration, and cloneNew
 * copies everything into a fresh recorder.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import android.text.TextUtils;

import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingMember;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingRoomInfo;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingRtcInfo;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingInviteParams;
import com.netease.yunxin.kit.alog.ParameterMap;
import com.netease.yunxin.kit.call.p2p.model.NECallType;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.AccId2RtcUidMap;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.CallOutState;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.CallState;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.DialogState;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.IdleState;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.InvitedState;
import com.netease.yunxin.nertc.nertcvideocall.utils.CallLog;
import com.netease.yunxin.nertc.nertcvideocall.utils.InfoFilterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 1v1 通话过程中数据信息记录对象，并记录当前状态 */
public final class P2PInfoRecorder {

  private static final String TAG = "P2PInfoRecorder";

  /** 默认的通话被叫超时时间，30秒 */
  private static final long DEFAULT_TIME_OUT = 30 * 1000L;

  /**
   * Two-way lookup between accIds and RTC uids; filled by batchUpdateRtcUid, read through
   * getRtcUid and getAccId, cleared by reset.
   */
  final AccId2RtcUidMap memberInfoMap;
  final UserInfo otherUser;
  final UserInfo currentUser;
  final ConfigInfo configInfo;
  final RtcInfo rtcInfo;
  final IMInfo imInfo;
  /**
   * Pending multi-person invite contexts; reset cancels each non-null context's timer before the
   * map is cleared.
   */
  final Map<String, NECallInviteRequestContext> multiInviteContexts;
  final Map<String, V2NIMSignallingInviteParams> multiInviteParams;
  /** 已加入房间的成员 accId，保持加入顺序 */
  final LinkedHashSet<String> joinedMemberAccIds;
  /** 成员入会时间映射（accId -> 入会时间戳，秒） */
  final Map<String, Long> memberJoinedAtMap;
  /** 成员摄像头可用性映射 */
  final Map<String, Boolean> memberVideoAvailableMap;
  /** 成员视频静默状态映射 */
  final Map<String, Boolean> memberVideoMutedMap;
  /** 成员音频静默状态映射 */
  final Map<String, Boolean> memberAudioMutedMap;
  /** 最初发起呼叫方的 accId，由 reset() 清空 */
  String initialCallerAccId;
  String appKey;
  String callId;
  boolean isCaller;
  /** 本次通话是否曾进入多人通话，由 reset() 清零 */
  boolean hasEverMulti;
  /** 远端是否支持单人通话转多人通话，由 reset() 清零 */
  boolean remoteSingleToGroupCapable;
  /**
   * Starts as the idle state built in the constructor; reset releases it only while lockedState is
   * false.
   */
  CallState currentState;
  private final IdleState idleState;
  private final CallOutState calloutState;
  private final InvitedState invitedState;
  private final DialogState dialogState;
  /**
   * Volatile so reset sees a lock set by another thread; true between lockCurrentState and
   * unlockCurrentState.
   */
  private volatile boolean lockedState;
  public final String version;

  public String currentUserAccId() {
    return currentUser.accId;
  }

  public long currentUserRtcUid() {
    return currentUser.rtcUid;
  }

  public String otherUserAccId() {
    return otherUser.accId;
  }

  public long otherUserRtcUid() {
    return otherUser.rtcUid;
  }

  public boolean isCaller() {
    return isCaller;
  }

  public String getCallId() {
    return callId;
  }

  public CallState getCurrentState() {
    return currentState;
  }

  public IdleState getIdleState() {
    return idleState;
  }

  public CallOutState getCallOutState() {
    return calloutState;
  }

  public InvitedState getInvitedState() {
    return invitedState;
  }

  public DialogState getDialogState() {
    return dialogState;
  }

  public boolean isEnableJoinRtcWhenCall() {
    return configInfo.enableJoinRtcWhenCall;
  }

  /**
   * Logs the new value before storing it; nothing else reads it here besides toString and
   * cloneNew.
   */
  public void enableRtcFastCall(boolean enable) {
    CallLog.iApi(
        TAG, new ParameterMap("enableRtcFastCall").append("enable", enable).toValue());
    configInfo.enableRtcFastCall = enable;
  }

  public int initRtcMode() {
    return configInfo.initRtcMode;
  }

  /**
   * state must be non-null, since getStatus is called for the log before the assignment; unlike
   * the lock methods this neither checks nor changes lockedState.
   */
  public void setCurrentState(CallState state) {
    CallLog.iApi(
        TAG,
        new ParameterMap("setCurrentState").append("currentState", state.getStatus()).toValue());
    currentState = state;
  }

  /**
   * Synchronized with unlockCurrentState so the flag and the state change together; while locked,
   * reset leaves the current state unreleased.
   */
  public synchronized void lockCurrentState(CallState state) {
    CallLog.iApi(TAG, new ParameterMap("lockCurrentState").append("state", state.getStatus()).toValue());
    lockedState = true;
    currentState = state;
  }

  /**
   * Clears the lock and sets the state in one synchronized step, so a later reset will release
   * this state again.
   */
  public synchronized void unlockCurrentState(CallState state) {
    CallLog.iApi(TAG, new ParameterMap("unlockCurrentState").append("state", state.getStatus()).toValue());
    lockedState = false;
    currentState = state;
  }


  /**
   * The four states receive this recorder while it is still being built, so their constructors see
   * its fields before they are assigned; the recorder begins in the idle state.
   */
  public P2PInfoRecorder() {
    this.idleState = new IdleState(this);
    this.calloutState = new CallOutState(this);
    this.invitedState = new InvitedState(this);
    this.dialogState = new DialogState(this);
    version = "4.8.6";
    currentState = getIdleState();
    memberInfoMap = new AccId2RtcUidMap();
    otherUser = new UserInfo();
    currentUser = new UserInfo();
    configInfo = new ConfigInfo();
    rtcInfo = new RtcInfo();
    imInfo = new IMInfo();
    multiInviteContexts = new HashMap<>();
    multiInviteParams = new HashMap<>();
    joinedMemberAccIds = new LinkedHashSet<>();
    memberJoinedAtMap = new HashMap<>();
    memberVideoAvailableMap = new HashMap<>();
    memberVideoMutedMap = new HashMap<>();
    memberAudioMutedMap = new HashMap<>();
  }

  /**
   * 获取加入频道的信息
   *
   * @return 加入频道的信息
   */
  public String getResponseForChannelInfo() {
    // signallingRtcInfo is null until a caller stores it and again after rtcInfo.reset, so this
    // returns null outside a call.
    if (rtcInfo.signallingRtcInfo != null) {
      return rtcInfo.signallingRtcInfo.getRtcParams();
    }
    return null;
  }

  /** 获取 RTC 使用的登录 token */
  public String getRtcToken() {
    if (rtcInfo.signallingRtcInfo != null) {
      return rtcInfo.signallingRtcInfo.getRtcToken();
    }
    return null;
  }

  /** 获取 RTC 使用的登录 token 的有效期 */
  public long getRtcTokenTtl() {
    // Returns 0 rather than failing when no signalling RTC info is held, matching the null returns
    // of the two getters above.
    if (rtcInfo.signallingRtcInfo != null) {
      return rtcInfo.signallingRtcInfo.getRtcTokenTtl();
    }
    return 0;
  }

  /**
   * 批量更新RTC Uid
   *
   * @param infos 邀请消息中的成员信息
   */
  void batchUpdateRtcUid(List<V2NIMSignallingMember> infos) {
    if (infos == null) {
      return;
    }
    // Iterates over a copy, so later changes the caller makes to its list cannot disturb this
    // loop.
    List<V2NIMSignallingMember> infosClone = new ArrayList<>(infos);
    // Any exception stops the remaining members and is only logged, so entries handled before the
    // failure stay recorded.
    try {
      for (V2NIMSignallingMember info : infosClone) {
        if (info == null) {
          continue;
        }
        String accId = info.getAccountId();
        // Each member is recorded in the map even when it matches neither user; null entries are
        // skipped.
        memberInfoMap.record(accId, info.getUid());
        // Join time goes through recordMemberJoinTime, so a value of zero or less leaves any
        // earlier time in place.
        recordMemberJoinTime(accId, info.getJoinTime());
        // Copies the uid into the matching UserInfo, so currentUserRtcUid and otherUserRtcUid stay
        // in step with the map.
        if (TextUtils.equals(accId, currentUser.accId)) {
          currentUser.rtcUid = info.getUid();
        } else if (TextUtils.equals(accId, otherUser.accId)) {
          otherUser.rtcUid = info.getUid();
        }
      }
    } catch (Exception e) {
      CallLog.e(TAG, "batchUpdateRtcUid", e);
    }
  }

  /**
   * Looks up memberInfoMap and passes exceptionForEmpty through unchanged; getAccId below does the
   * same in the other direction.
   */
  long getRtcUid(String accId, boolean exceptionForEmpty) {
    return memberInfoMap.getRtcUid(accId, exceptionForEmpty);
  }

  String getAccId(long rtcUid, boolean exceptionForEmpty) {
    return memberInfoMap.getAccId(rtcUid, exceptionForEmpty);
  }

  /** 标记成员入会，仅维护本地成员状态。 */
  void markMemberJoined(String accId) {
    if (TextUtils.isEmpty(accId)) {
      return;
    }
    // The set is insertion-ordered, so adding an accId that is already there keeps its first
    // position.
    joinedMemberAccIds.add(accId);
    // 已记录入会时间时不覆盖
    if (!memberJoinedAtMap.containsKey(accId)) {
      memberJoinedAtMap.put(accId, System.currentTimeMillis() / 1000);
    }
  }

  /** 标记成员离开，同步清理 join 顺序和本地媒体状态。 */
  void markMemberLeft(String accId) {
    if (TextUtils.isEmpty(accId)) {
      return;
    }
    // The join time is kept, so getJoinedAt still returns it for a member who left until reset
    // clears the map.
    joinedMemberAccIds.remove(accId);
    memberVideoAvailableMap.remove(accId);
    memberVideoMutedMap.remove(accId);
    memberAudioMutedMap.remove(accId);
  }

  /** 返回当前已加入成员快照 */
  Set<String> joinedMemberAccIdsSnapshot() {
    // A new set is returned, so callers can iterate or change it without touching the live set;
    // the join order is kept.
    return new LinkedHashSet<>(joinedMemberAccIds);
  }

  /**
   * 记录成员的 RTC 入会时间（秒）。
   *
   * @param joinTime 入会时间戳；大于 10_000_000_000L 时视为毫秒并换算为秒，<= 0 时不写入
   */
  void recordMemberJoinTime(String accId, long joinTime) {
    if (TextUtils.isEmpty(accId) || joinTime <= 0) {
      return;
    }
    // Unlike markMemberJoined this overwrites an earlier time. Values above 10,000,000,000 are
    // taken as milliseconds: 12,000,000,000 becomes 12,000,000, while 1,500,000,000 is stored as
    // is.
    memberJoinedAtMap.put(accId, joinTime > 10_000_000_000L ? joinTime / 1000L : joinTime);
  }

  /** 查询成员的 RTC 入会时间，未记录返回 0 */
  long getJoinedAt(String accId) {
    // A null or unknown accId gives null here, which is turned into 0.
    Long value = memberJoinedAtMap.get(accId);
    return value == null ? 0L : value;
  }

  /** 记录成员静默音频状态。 */
  void markMemberAudioMuted(String accId, boolean mute) {
    if (TextUtils.isEmpty(accId)) {
      return;
    }
    // Stored as given with no link to the video maps; isMemberAudioMuted returns the caller's
    // default until this is called.
    memberAudioMutedMap.put(accId, mute);
  }

  /** 查询成员静默音频状态，未记录时返回调用方给出的默认值。 */
  boolean isMemberAudioMuted(String accId, boolean defaultValue) {
    Boolean mute = memberAudioMutedMap.get(accId);
    return mute == null ? defaultValue : mute;
  }

  /** 记录成员摄像头可用性；不可用时同时标记为视频静默。 */
  void markMemberVideoAvailable(String accId, boolean available) {
    if (TextUtils.isEmpty(accId)) {
      return;
    }
    memberVideoAvailableMap.put(accId, available);
    // Only losing the camera changes the mute map; available=true leaves an earlier mute flag as
    // it was.
    if (!available) {
      memberVideoMutedMap.put(accId, true);
    }
  }

  /** 记录远端静默视频状态；取消静默时同时标记摄像头可用。 */
  void markMemberVideoMuted(String accId, boolean mute) {
    if (TextUtils.isEmpty(accId)) {
      return;
    }
    memberVideoMutedMap.put(accId, mute);
    // Only unmuting changes availability; mute=true leaves the availability flag as it was.
    if (!mute) {
      memberVideoAvailableMap.put(accId, true);
    }
  }

  /** 查询成员摄像头是否可用，未记录时返回 false。 */
  boolean isMemberVideoAvailable(String accId) {
    // Empty accIds and unknown ones both give false, so a member counts as camera-less until an
    // event says otherwise.
    if (TextUtils.isEmpty(accId)) {
      return false;
    }
    Boolean available = memberVideoAvailableMap.get(accId);
    return available == null ? false : available;
  }

  /** 查询远端静默视频状态，未记录时返回调用方给出的默认值。 */
  boolean isMemberVideoMuted(String accId, boolean defaultValue) {
    // A null accId is not rejected; HashMap.get returns null for it, so the default value is
    // returned.
    Boolean muted = memberVideoMutedMap.get(accId);
    return muted == null ? defaultValue : muted;
  }

  /**
   * 当前状态可进行的操作
   *
   * @param position 状态索引标志
   * @return 操作错误码，0 当前状态允许该操作；其他不允许
   */
  int canOperate(int position) {
    // Delegates to the current state object, so the same position gives different answers as the
    // state changes.
    return this.currentState.errorCode(position);
  }

  void reset() {
    CallLog.d(TAG, "reset");
    // Timers are cancelled before the map is cleared, since after clearing the recorder no longer
    // holds the contexts to cancel them.
    for (NECallInviteRequestContext requestModel : multiInviteContexts.values()) {
      if (requestModel != null) {
        requestModel.cancelTimer();
      }
    }
    // currentUser and configInfo are left alone, so the logged-in user and settings carry over to
    // the next call; only destroy clears them.
    memberInfoMap.clear();
    multiInviteContexts.clear();
    multiInviteParams.clear();
    // 成员入会信息只在本次通话有效，随通话结束一起清空
    joinedMemberAccIds.clear();
    memberJoinedAtMap.clear();
    memberVideoAvailableMap.clear();
    memberVideoMutedMap.clear();
    memberAudioMutedMap.clear();
    callId = null;
    isCaller = false;
    hasEverMulti = false;
    remoteSingleToGroupCapable = false;
    // The outer initialCallerAccId is cleared here, and the one inside imInfo is cleared by
    // imInfo.reset below.
    initialCallerAccId = null;
    rtcInfo.reset();
    imInfo.reset();
    // UserInfo.reset clears only accId and rtcUid; the mute flags of otherUser keep their last
    // values.
    otherUser.reset();
    // A locked state is not released, so a state fixed with lockCurrentState survives the reset.
    if (!lockedState) {
      currentState.release();
    }
  }

  String imChannelId() {
    return imInfo.channelId;
  }

  int callType() {
    return imInfo.callType;
  }

  String getCurrentAccId() {
    return currentUser.accId;
  }

  static class UserInfo {
    String accId;
    boolean isMuteVideo;
    boolean isMuteAudio;
    long rtcUid;

    UserInfo() {
      rtcUid = 0L;
    }

    /**
     * Leaves isMuteVideo and isMuteAudio untouched.
     */
    private void reset() {
      accId = null;
      rtcUid = 0L;
    }

    /**
     * Copies all four fields from info.
     */
    void updateForNew(UserInfo info) {
      this.rtcUid = info.rtcUid;
      this.accId = info.accId;
      this.isMuteAudio = info.isMuteAudio;
      this.isMuteVideo = info.isMuteVideo;
    }

    @Override
    public String toString() {
      return "UserInfo{"
          + "accId='"
          + accId
          + '\''
          + ", rtcUid="
          + rtcUid
          + ", isMuteAudio="
          + isMuteAudio
          + ", isMuteVideo="
          + isMuteVideo
          + '}';
    }
  }

  static class ConfigInfo {
    boolean audio2Video = false;
    boolean video2Audio = false;
    /** 被叫方是否在呼叫时加入 RTC 频道 */
    boolean enableJoinRtcWhenCall = false;
    boolean enableSignalOffline = true;
    /** 呼叫超时时间，默认30秒，单位毫秒 */
    long timeout = DEFAULT_TIME_OUT;

    int initRtcMode = 1;

    boolean enableRtcFastCall = true;

    /** 是否允许单人通话转多人通话，默认 false */
    boolean enableSingleToGroupCall = false;

    /**
     * Restores the same values as the field initializers above.
     */
    private void reset() {
      audio2Video = false;
      video2Audio = false;
      enableJoinRtcWhenCall = false;
      enableSignalOffline = true;
      timeout = DEFAULT_TIME_OUT;
      initRtcMode = 1;
      enableRtcFastCall = true;
      enableSingleToGroupCall = false;
    }

    /**
     * Copies every setting, so the receiver ends up with the same configuration as info.
     */
    void updateForNew(ConfigInfo info) {
      this.audio2Video = info.audio2Video;
      this.video2Audio = info.video2Audio;
      this.enableJoinRtcWhenCall = info.enableJoinRtcWhenCall;
      this.enableSignalOffline = info.enableSignalOffline;
      this.timeout = info.timeout;
      this.initRtcMode = info.initRtcMode;
      this.enableRtcFastCall = info.enableRtcFastCall;
      this.enableSingleToGroupCall = info.enableSingleToGroupCall;
    }

    @Override
    public String toString() {
      return "ConfigInfo{"
          + "audio2Video="
          + audio2Video
          + ", video2Audio="
          + video2Audio
          + ", enableAutoJoinWhenCalled="
          + enableJoinRtcWhenCall
          + ", enableSignalOffline="
          + enableSignalOffline
          + ", timeout="
          + timeout
          + ", initRtcMode="
          + initRtcMode
          + ", enableRtcFastCall="
          + enableRtcFastCall
          + ", enableSingleToGroupCall="
          + enableSingleToGroupCall
          + '}';
    }
  }

  static class RtcInfo {
    String channelName;
    long channelId;
    String requestForChannelInfo;
    V2NIMSignallingRtcInfo signallingRtcInfo;

    /**
     * Clearing signallingRtcInfo makes getResponseForChannelInfo and getRtcToken return null and
     * getRtcTokenTtl return 0.
     */
    private void reset() {
      channelId = 0L;
      channelName = null;
      requestForChannelInfo = null;
      signallingRtcInfo = null;
    }

    void updateForNew(RtcInfo info) {
      this.channelName = info.channelName;
      this.channelId = info.channelId;
      this.requestForChannelInfo = info.requestForChannelInfo;
      this.signallingRtcInfo = info.signallingRtcInfo;
    }

    @Override
    public String toString() {
      return "RtcInfo{"
          + "channelName='"
          + channelName
          + '\''
          + ", channelId='"
          + channelId
          + '\''
          + ", requestForChannelInfo='"
          + InfoFilterUtils.subInfo(requestForChannelInfo, 0.1)
          + '\''
          + ", signallingRtcInfo="
          + signallingRtcInfo
          + '\''
          + '}';
    }
  }

  static class IMInfo {
    String channelId;
    String channelName;
    String extraInfo;
    String requestId;
    String globalExtraCopy = null;
    /** 邀请批次 ID */
    String inviteBatchId;
    /** 最初发起呼叫方的 accId */
    String initialCallerAccId;
    /** 邀请方 accId */
    String inviterAccId;
    /** 被邀请方 accId */
    String inviteeAccId;
    long inviteTimeoutMs;
    /** 是否属于多人邀请 */
    boolean multiCallInvite;
    int callType;
    /** 信令房间信息 */
    V2NIMSignallingRoomInfo roomInfo;

    private void reset() {
      channelId = null;
      channelName = null;
      extraInfo = null;
      requestId = null;
      globalExtraCopy = null;
      inviteBatchId = null;
      initialCallerAccId = null;
      inviterAccId = null;
      inviteeAccId = null;
      inviteTimeoutMs = 0;
      multiCallInvite = false;
      // After reset callType holds NECallType.AUDIO instead of the int default of a freshly built
      // IMInfo.
      callType = NECallType.AUDIO;
      roomInfo = null;
    }

    /**
     * Field-for-field copy; roomInfo and the strings are shared as references.
     */
    void updateForNew(IMInfo info) {
      this.channelId = info.channelId;
      this.channelName = info.channelName;
      this.extraInfo = info.extraInfo;
      this.requestId = info.requestId;
      this.globalExtraCopy = info.globalExtraCopy;
      this.inviteBatchId = info.inviteBatchId;
      this.initialCallerAccId = info.initialCallerAccId;
      this.inviterAccId = info.inviterAccId;
      this.inviteeAccId = info.inviteeAccId;
      this.inviteTimeoutMs = info.inviteTimeoutMs;
      this.multiCallInvite = info.multiCallInvite;
      this.callType = info.callType;
      this.roomInfo = info.roomInfo;
    }

    @Override
    public String toString() {
      return "IMInfo{"
          + "channelId='"
          + channelId
          + '\''
          + ", channelName='"
          + channelName
          + '\''
          + ", extraInfo='"
          + extraInfo
          + '\''
          + ", requestId='"
          + requestId
          + '\''
          + ", globalExtraCopy='"
          + globalExtraCopy
          + '\''
          + ", inviteBatchId='"
          + inviteBatchId
          + '\''
          + ", initialCallerAccId='"
          + initialCallerAccId
          + '\''
          + ", inviterAccId='"
          + inviterAccId
          + '\''
          + ", inviteeAccId='"
          + inviteeAccId
          + '\''
          + ", inviteTimeoutMs="
          + inviteTimeoutMs
          + ", multiCallInvite="
          + multiCallInvite
          + ", callType="
          + callType
          + ", roomInfo="
          + roomInfo
          + '}';
    }
  }

  /** 销毁，重置通话信息、当前用户信息及配置信息 */
  void destroy() {
    // Runs the per-call reset first, then clears what reset keeps: the current user's accId and
    // uid and every configuration setting.
    this.reset();
    currentUser.reset();
    configInfo.reset();
  }

  P2PInfoRecorder cloneNew() {
    // The new recorder builds its own four state objects, but its currentState is then set to the
    // source's state instance, which was created around the source recorder.
    P2PInfoRecorder clone = new P2PInfoRecorder();
    clone.appKey = this.appKey;
    clone.callId = this.callId;
    clone.isCaller = this.isCaller;
    clone.currentState = this.currentState;
    clone.rtcInfo.updateForNew(this.rtcInfo);
    clone.imInfo.updateForNew(this.imInfo);
    clone.configInfo.updateForNew(this.configInfo);
    clone.otherUser.updateForNew(this.otherUser);
    clone.currentUser.updateForNew(this.currentUser);
    // The lock flag is copied too, so a locked source gives a clone whose reset will not release
    // the state.
    clone.lockedState = lockedState;
    clone.memberInfoMap.updateForNew(this.memberInfoMap);
    // putAll copies references only, so the clone shares the same invite context and params
    // objects with the source.
    clone.multiInviteContexts.putAll(this.multiInviteContexts);
    clone.multiInviteParams.putAll(this.multiInviteParams);
    // Member sets and media maps are copied into the clone's own collections, so later changes to
    // one recorder do not show in the other.
    clone.joinedMemberAccIds.addAll(this.joinedMemberAccIds);
    clone.memberJoinedAtMap.putAll(this.memberJoinedAtMap);
    clone.memberVideoAvailableMap.putAll(this.memberVideoAvailableMap);
    clone.memberVideoMutedMap.putAll(this.memberVideoMutedMap);
    clone.memberAudioMutedMap.putAll(this.memberAudioMutedMap);
    clone.hasEverMulti = this.hasEverMulti;
    clone.remoteSingleToGroupCapable = this.remoteSingleToGroupCapable;
    clone.initialCallerAccId = this.initialCallerAccId;
    return clone;
  }

  @Override
  public String toString() {
    return "P2PInfoRecorder{"
        + ", idleState="
        + idleState
        + ", calloutState="
        + calloutState
        + ", invitedState="
        + invitedState
        + ", dialogState="
        + dialogState
        + ", version='"
        + version
        + '\''
        + ", lockedState="
        + lockedState
        + ", memberInfoMap="
        + memberInfoMap.toString()
        + ", otherUser="
        + otherUser
        + ", currentUser="
        + currentUser
        + ", configInfo="
        + configInfo
        + ", rtcInfo="
        + rtcInfo
        + ", imInfo="
        + imInfo
        + ", appKey='"
        + InfoFilterUtils.subInfo(appKey)
        + '\''
        + ", callId='"
        + callId
        + '\''
        + ", isCaller="
        + isCaller
        + ", hasEverMulti="
        + hasEverMulti
        + ", remoteSingleToGroupCapable="
        + remoteSingleToGroupCapable
        + ", initialCallerAccId="
        + initialCallerAccId
        + ", joinedMemberAccIds="
        + joinedMemberAccIds
        + ", currentState="
        + currentState
        + '}';
  }
}
