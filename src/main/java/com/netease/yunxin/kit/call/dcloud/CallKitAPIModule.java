/*
 * Connects a uni-app JavaScript layer to the NetEase IM and call kits on Android. JS-callable
 * methods log in, start one-to-one or group calls, read call state and set audio noise
 * suppression, and each answers through invokeCallback with a code and a message. login
 * initializes IM, configures CallKitUI with delegates, custom activities and a contact selector,
 * and then logs into IM if the user is not already logged in; logout undoes the registrations. The
 * engine and group delegates forward call events to JS as global events. A group-call invite
 * request stays pending until JS answers through replyGroupCallInviteMembers, the timeout fires,
 * or a newer request replaces it.
 */
package com.netease.yunxin.kit.call.dcloud;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginService;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.yunxin.kit.alog.ALog;
import com.netease.yunxin.kit.call.NEResultObserver;
import com.netease.yunxin.kit.call.group.GroupCallEndEvent;
import com.netease.yunxin.kit.call.group.GroupCallHangupEvent;
import com.netease.yunxin.kit.call.group.GroupCallMember;
import com.netease.yunxin.kit.call.group.GroupRtcInfo;
import com.netease.yunxin.kit.call.group.NEGroupCall;
import com.netease.yunxin.kit.call.group.NEGroupCallDelegate;
import com.netease.yunxin.kit.call.group.NEGroupCallInfo;
import com.netease.yunxin.kit.call.group.param.GroupCallParam;
import com.netease.yunxin.kit.call.group.param.GroupPushParam;
import com.netease.yunxin.kit.call.p2p.NECallEngine;
import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig;
import com.netease.yunxin.kit.call.p2p.model.NECallType;
import com.netease.yunxin.kit.call.p2p.model.NECallTypeChangeInfo;
import com.netease.yunxin.kit.call.p2p.model.NEInviteInfo;
import com.netease.yunxin.kit.call.p2p.model.NERtcInfo;
import com.netease.yunxin.kit.call.p2p.model.NESignalInfo;
import com.netease.yunxin.kit.call.p2p.model.NEUserInfo;
import com.netease.yunxin.nertc.ui.CallKitUI;
import com.netease.yunxin.nertc.ui.CallKitUIOptions;
import com.netease.yunxin.nertc.ui.NECallUILanguage;
import com.netease.yunxin.nertc.ui.banner.IncomingCallBannerManager;
import com.netease.yunxin.nertc.ui.base.CallParam;
import com.netease.yunxin.nertc.ui.group.GroupCallActivity;
import com.netease.yunxin.nertc.ui.group.GroupCallUIManager;
import com.netease.yunxin.nertc.ui.p2p.CallUIOperationsMgr;
import com.netease.yunxin.nertc.ui.service.DefaultIncomingCallEx;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallKitAPIModule extends UniModule {
  public final String TAG = "CallKitAPIModule";
  /**
   * Name of the global event JS listens for to open its own member picker for a group-call invite.
   */
  private static final String EVENT_GROUP_INVITE_MEMBERS_REQUESTED =
      "onGroupCallInviteMembersRequested";
  /**
   * How long a pending invite request waits for a JS reply before its observer receives null and
   * the group call screen is brought back.
   */
  private static final long GROUP_INVITE_SELECTOR_TIMEOUT_MS = 60_000L;

  /**
   * Delayed invite work (event firing, timeout, returning to the call screen) is posted to the
   * main looper, the same thread the uiThread = true JS methods run on.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * The four pending-invite fields are set together in requestGroupCallInviteMembers and cleared
   * together in clearPendingGroupInviteRequest; a reply is accepted only if its id equals this
   * one.
   */
  private String pendingGroupInviteRequestId;
  /**
   * Kit callback that receives the selected accounts, or null on cancel, timeout or replacement;
   * cleared before it is called so each request is answered once.
   */
  private NEResultObserver<List<String>> pendingGroupInviteObserver;
  private Runnable pendingGroupInviteTimeout;
  /**
   * Copy of the members already in the call, used to drop them from the JS selection and sent to
   * JS with the request event.
   */
  private List<String> pendingGroupInviteInCallUsers;
  /**
   * True from a new request until it is cleared; tryBringCallActivityToFront checks it so showing
   * the uni-app picker page does not pull the call screen straight back over it.
   */
  private boolean groupInviteSelecting;
  /**
   * Kept so a later init or logout can unregister the exact instance that was registered.
   */
  private Application.ActivityLifecycleCallbacks callResumeCallbacks;

  /**
   * Runs on every login call, before the login-state check. The init-complete observer is passed
   * with false and then true, so repeated calls end with one registration instead of stacking
   * observers.
   */
  private void initIM(String appKey) {
    ALog.i(TAG, "initIM appKey = " + appKey);
    SDKOptions options = new SDKOptions();
    options.appKey = appKey;
    options.disableAwake = true;
    NIMClient.initV2(mUniSDKInstance.getContext(), options);
    NIMClient.getService(SdkLifecycleObserver.class)
        .observeMainProcessInitCompleteResult(initCompleteObserver, false);
    NIMClient.getService(SdkLifecycleObserver.class)
        .observeMainProcessInitCompleteResult(initCompleteObserver, true);
  }

  /**
   * Asynchronous IM login; the result reaches callback later, and a null callback is allowed and
   * only means nothing is reported.
   */
  private void loginIM(String account, String token, NECallback<Void> callback) {
    NIMClient.getService(V2NIMLoginService.class)
        .login(
            account,
            token,
            null,
            new V2NIMSuccessCallback<Void>() {
              @Override
              public void onSuccess(Void unused) {
                ALog.i(TAG, "nim login success");
                if (callback != null) {
                  callback.onSuccess(unused);
                }
              }
            },
            new V2NIMFailureCallback() {
              @Override
              public void onFailure(V2NIMError v2NIMError) {
                // The IM error code and description go to the callback unchanged, so JS sees the
                // SDK's own code instead of -1.
                ALog.i(
                    TAG,
                    "nim login failure, error = "
                        + v2NIMError.getCode()
                        + ", desc = "
                        + v2NIMError.getDesc());
                if (callback != null) {
                  callback.onError(v2NIMError.getCode(), v2NIMError.getDesc());
                }
              }
            });
  }

  /**
   * Only logs whether IM init succeeded and whether an account is already logged in; it changes no
   * state.
   */
  private final Observer<Boolean> initCompleteObserver =
      new Observer<Boolean>() {
        @Override
        public void onEvent(Boolean isInitSuccess) {
          if (isInitSuccess) {
            if (!TextUtils.isEmpty(NIMClient.getCurrentAccount())) {
              ALog.d(TAG, "init SdkLifecycleObserver init success and has login ");
            } else {
              ALog.d(TAG, "init SdkLifecycleObserver init success but not login ");
            }
          } else {
            ALog.e(
                TAG, "init result = false, currentAccount = " + NIMClient.getCurrentAccount());
          }
        }
      };

  /**
   * Reads every option first: missing booleans become false and a missing rtcUid becomes 0. It
   * then checks appKey, registers delegates, builds and applies the UI options, hooks activity
   * resumes, stores the switches in Settings and reports success. Any exception along the way is
   * reported as -1 with its message.
   */
  private void initCallKit(JSONObject options, NECallback<Void> callback) {
    // keep the login token out of the log
    JSONObject loggedOptions =
        options == null ? null : new JSONObject(new HashMap<String, Object>(options));
    if (loggedOptions != null) {
      loggedOptions.remove("token");
    }
    ALog.i(TAG, "init options = " + loggedOptions);
    try {
      String appKey = getJSONStringValue(options, "appKey");
      String language = getJSONStringValue(options, "language");
      long rtcUid = getJSONLongValue(options, "rtcUid");
      boolean enableFloatingWindow = getJSONBooleanValue(options, "enableFloatingWindow");
      boolean enableAutoFloatingWindowWhenHome =
          getJSONBooleanValue(options, "enableAutoFloatingWindowWhenHome");
      boolean enableForegroundService =
          getJSONBooleanValue(options, "enableForegroundService");
      boolean enableAudio2Video = getJSONBooleanValue(options, "enableAudio2Video");
      boolean enableVideo2Audio = getJSONBooleanValue(options, "enableVideo2Audio");
      boolean enableAudio2VideoConfirm =
          getJSONBooleanValue(options, "enableAudio2VideoConfirm");
      boolean enableVideo2AudioConfirm =
          getJSONBooleanValue(options, "enableVideo2AudioConfirm");
      boolean enableGroupCallInviteMembers =
          getJSONBooleanValue(options, "enableGroupCallInviteMembers");

      // An empty appKey stops here, before any delegate or UI registration, with code -1.
      if (TextUtils.isEmpty(appKey)) {
        ALog.e(TAG, "appKey is empty");
        if (callback != null) {
          callback.onError(-1, "appKey is empty");
        }
        return;
      }

      // "zh" maps to ZH_HANS and "en" to EN; any other value, or no value, leaves AUTO.
      NECallUILanguage neCallUILanguage = NECallUILanguage.AUTO;
      if (language != null) {
        switch (language) {
          case "zh":
            neCallUILanguage = NECallUILanguage.ZH_HANS;
            break;
          case "en":
            neCallUILanguage = NECallUILanguage.EN;
            break;
        }
      }

      // Removing before adding means repeated login calls leave each delegate registered once and
      // events are not fired twice.
      NECallEngine.sharedInstance().removeCallDelegate(callEngineDelegate);
      NECallEngine.sharedInstance().addCallDelegate(callEngineDelegate);
      NEGroupCall.instance().removeGroupCallDelegate(groupCallDelegate);
      NEGroupCall.instance().addGroupCallDelegate(groupCallDelegate);
      CallKitUI.preGroupConfig();

      CallKitUIOptions callKitUIOptions =
          new CallKitUIOptions.Builder()
              .currentUserRtcUId(rtcUid)
              .rtcAppKey(appKey)
              // audio to video call confirm
              .audio2VideoConfirm(enableAudio2VideoConfirm)
              // video to audio call confirm
              .video2AudioConfirm(enableVideo2AudioConfirm)
              .enableGroup(true)
              .enableInviteOthersWhenGroupCalling(enableGroupCallInviteMembers)
              .contactSelector(
                  (context, groupId, members, resultObserver) -> {
                    requestGroupCallInviteMembers(context, members, resultObserver);
                    return null;
                  })
              // set incoming call ex
              .incomingCallEx(new DefaultIncomingCallEx())
              // set video call page for customized layer
              .p2pVideoActivity(CustomP2PCallActivity.class)
              // set user info helper for customized user info or UI
              .userInfoHelper(new CustomUserInfoHelper())
              // set audio call page for customized layer
              .p2pAudioActivity(CustomP2PCallActivity.class)
              // reset CallKit UI language
              .language(neCallUILanguage)
              // set channel name
              .channel("Dcloud")
              // platform or plugin name
              .framework("UniApp")
              .build();
      CallKitUI.init(mUniSDKInstance.getContext(), callKitUIOptions);
      // The application context is used so the resume hook is registered on the Application and
      // not on one page.
      registerCallResumeCallbacks(mUniSDKInstance.getContext().getApplicationContext());

      // The switches are stored only after CallKitUI.init has returned without throwing.
      Settings.getInstance().setEnableFloatingWindow(enableFloatingWindow);
      Settings.getInstance().setEnableAutoFloatingWindowWhenHome(enableAutoFloatingWindowWhenHome);
      Settings.getInstance().setEnableForegroundService(enableForegroundService);
      Settings.getInstance().setEnableAudio2Video(enableAudio2Video);
      Settings.getInstance().setEnableVideo2Audio(enableVideo2Audio);

      if (callback != null) {
        callback.onSuccess(null);
      }

    } catch (Exception e) {
      ALog.e(TAG, "initConfig exception e = " + e.getMessage());
      if (callback != null) {
        callback.onError(-1, e.getMessage());
      }
    }
  }

  /**
   * Replaces any earlier resume hook with a new one. If the context is not an Application, nothing
   * is registered and callResumeCallbacks keeps its old value.
   */
  private void registerCallResumeCallbacks(Context appContext) {
    if (!(appContext instanceof Application)) {
      return;
    }
    Application application = (Application) appContext;
    if (callResumeCallbacks != null) {
      application.unregisterActivityLifecycleCallbacks(callResumeCallbacks);
    }
    callResumeCallbacks =
        new Application.ActivityLifecycleCallbacks() {
          @Override
          public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

          @Override
          public void onActivityStarted(Activity activity) {}

          @Override
          public void onActivityResumed(Activity activity) {
            // Only resumes of activities accepted by DCloudActivityMatcher try to restore a call
            // screen; every other activity is ignored.
            if (DCloudActivityMatcher.shouldRestoreCallActivity(activity.getClass().getName())) {
              tryBringCallActivityToFront(appContext);
            }
          }

          @Override
          public void onActivityPaused(Activity activity) {}

          @Override
          public void onActivityStopped(Activity activity) {}

          @Override
          public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

          @Override
          public void onActivityDestroyed(Activity activity) {}
        };
    application.registerActivityLifecycleCallbacks(callResumeCallbacks);
  }

  /**
   * While an invite selection is pending this does nothing. Otherwise a one-to-one call takes
   * precedence: call states 1, 2 or 3 open CustomP2PCallActivity, else an active group call opens
   * GroupCallActivity, else nothing opens. NEW_TASK is needed because the context may be the
   * application context, and SINGLE_TOP reuses an instance already on top.
   */
  private void tryBringCallActivityToFront(Context context) {
    if (groupInviteSelecting) {
      ALog.i(TAG, "skip bring call activity to front while group invite selector is pending");
      return;
    }
    int callState = CallUIOperationsMgr.INSTANCE.currentCallState();
    if (callState == 1 || callState == 2 || callState == 3) {
      ALog.i(TAG, "tryBringCallActivityToFront P2P callState=" + callState);
      Intent intent = new Intent(context, CustomP2PCallActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(intent);
    } else if (GroupCallUIManager.Companion.getInstance().getCurrentGroupCallInfo() != null) {
      ALog.i(TAG, "tryBringCallActivityToFront group call active");
      Intent intent = new Intent(context, GroupCallActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(intent);
    }
  }

  /**
   * Used when an invite selection ends. It does nothing without a context or when no group call is
   * current, so a call that ended meanwhile is not reopened.
   */
  private void bringGroupCallActivityToFront(Context context) {
    Context appContext = context == null ? null : context.getApplicationContext();
    if (appContext == null) {
      return;
    }
    if (GroupCallUIManager.Companion.getInstance().getCurrentGroupCallInfo() == null) {
      return;
    }
    ALog.i(TAG, "bringGroupCallActivityToFront after group invite selector");
    Intent intent = new Intent(appContext, GroupCallActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    appContext.startActivity(intent);
  }

  /**
   * Brings the uni-app page forward so JS can show its picker. The two class names are tried in
   * order and the first one that loads and starts wins. Failures are logged and the next is tried;
   * if both fail, the package launch intent is used, and if that is null nothing opens.
   * REORDER_TO_FRONT moves an existing instance forward instead of stacking a new one.
   */
  private void bringUniAppActivityToFront(Context context) {
    Context appContext = context == null ? null : context.getApplicationContext();
    if (appContext == null) {
      return;
    }
    String[] candidates =
        new String[] {
          "io.dcloud.PandoraEntryActivity", "io.dcloud.PandoraEntry"
        };
    for (String candidate : candidates) {
      try {
        Intent intent = new Intent(appContext, Class.forName(candidate));
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ALog.i(TAG, "bringUniAppActivityToFront by " + candidate);
        appContext.startActivity(intent);
        // Return after the first successful start so only one activity is launched.
        return;
      } catch (Exception e) {
        ALog.e(TAG, "bringUniAppActivityToFront by " + candidate + " failed, e = " + e.getMessage());
      }
    }

    Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
    if (launchIntent != null) {
      launchIntent.addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_SINGLE_TOP
              | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      ALog.i(TAG, "bringUniAppActivityToFront by launch intent");
      appContext.startActivity(launchIntent);
    }
  }

  /**
   * Runs in this order: appKey check, IM init, read account and token, then initCallKit. IM login
   * follows only when the user is not already logged in. JS gets 200 on success, -1 for local
   * errors, and the SDK's code for login failures.
   */
  @UniJSMethod(uiThread = true)
  public void login(JSONObject options, UniJSCallback callback) {
    ALog.i(TAG, "login options");
    try {
      String appKey = getJSONStringValue(options, "appKey");
      if (TextUtils.isEmpty(appKey)) {
        ALog.e(TAG, "login but appKey is empty");
        invokeCallback(callback, -1, "appKey is empty");
        return;
      }
      initIM(appKey);

      String account = getJSONStringValue(options, "account");
      String token = getJSONStringValue(options, "token");

      // if already login, just init call kit ui
      if (isLogined()) {
        ALog.i(TAG, "im already login, account is " + NIMClient.getCurrentAccount());
        initCallKit(
            options,
            new NECallback<Void>() {
              @Override
              public void onSuccess(Void unused) {
                ALog.i(TAG, "initCallKit success.");
                invokeCallback(
                    callback, 200, "already login, account is " + NIMClient.getCurrentAccount());
              }

              @Override
              public void onError(int code, String msg) {
                ALog.e(TAG, "initCallKit failed.");
                invokeCallback(callback, code, msg);
              }
            });
      } else {
        // CallKit is configured before the IM login, so a login failure still leaves the UI and
        // delegates set up.
        initCallKit(
            options,
            new NECallback<Void>() {
              @Override
              public void onSuccess(Void unused) {
                ALog.i(TAG, "initCallKit success.");

                ALog.i(TAG, "login im.");
                loginIM(
                    account,
                    token,
                    new NECallback<Void>() {
                      @Override
                      public void onSuccess(Void unused) {
                        ALog.i(TAG, "login success.");
                        invokeCallback(callback, 200, "login success");
                      }

                      @Override
                      public void onError(int code, String msg) {
                        ALog.e(TAG, "login failed.");
                        invokeCallback(callback, code, msg);
                      }
                    });
              }

              @Override
              public void onError(int code, String msg) {
                ALog.e(TAG, "initCallKit failed.");
                invokeCallback(callback, code, msg);
              }
            });
      }
    } catch (Exception e) {
      ALog.e(TAG, "login exception e = " + e.getMessage());
      invokeCallback(callback, -1, e.getMessage());
    }
  }

  /**
   * Starts the IM logout but does not wait for it; its result is only logged, and JS gets 200 once
   * local teardown is done. The resume hook is removed, CallKitUI is destroyed and any pending
   * invite is dropped.
   */
  @UniJSMethod(uiThread = true)
  public void logout(JSONObject options, UniJSCallback callback) {
    ALog.i(TAG, "logout");
    try {
      NIMClient.getService(V2NIMLoginService.class)
          .logout(
              new V2NIMSuccessCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {
                  ALog.i(TAG, "logout success.");
                }
              },
              new V2NIMFailureCallback() {
                @Override
                public void onFailure(V2NIMError v2NIMError) {
                  ALog.e(TAG, "logout failed.");
                }
              });
      if (callResumeCallbacks != null) {
        Context appContext = mUniSDKInstance.getContext().getApplicationContext();
        if (appContext instanceof Application) {
          ((Application) appContext)
              .unregisterActivityLifecycleCallbacks(callResumeCallbacks);
        }
        callResumeCallbacks = null;
      }
      CallKitUI.destroy();
      // false: the pending observer is not called, because the UI it belongs to has just been
      // destroyed.
      clearPendingGroupInviteRequest(false);
      invokeCallback(callback, 200, "success");
    } catch (Exception e) {
      ALog.e(TAG, "logout exception e = " + e.getMessage());
      invokeCallback(callback, -1, e.getMessage());
    }
  }

  /**
   * Only the LOGINED status counts; any other login status is treated as not logged in.
   */
  private boolean isLogined() {
    return (NIMClient.getService(V2NIMLoginService.class).getLoginStatus()
        == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED);
  }

  /**
   * Checks are made in this order: empty account list (-1), not logged in (-2), list includes the
   * caller (-1), call already in progress (-1 plus a toast). Group calls pass the whole list;
   * single calls use only the first account. 200 means the call page was started, not that the
   * call connected.
   */
  @UniJSMethod(uiThread = true)
  public void toCallPage(JSONObject options, UniJSCallback callback) {
    ALog.i(TAG, "toCallPage options is " + options);
    try {
      List<String> accountIdList = getJSONStringListValue(options, "accountList");
      boolean isGroupCall = getJSONBooleanValue(options, "isGroupCall");
      // For example, a missing type reads as 0 and becomes NECallType.AUDIO, while type 2 is
      // passed on as 2.
      int type =
          getJSONIntValue(options, "type") == 0
              ? NECallType.AUDIO
              : getJSONIntValue(options, "type");
      String rtcChannelName = getJSONStringValue(options, "rtcChannelName");
      if (accountIdList == null || accountIdList.isEmpty()) {
        ALog.e(TAG, "to call, param accountIdList is empty.");
        invokeCallback(callback, -1, "calledAccount is empty.");
        return;
      }
      if (!isLogined()) {
        ALog.e(TAG, "to call page but current account is empty, please login first.");
        invokeCallback(
            callback, -2, "to call page but current account is empty, please login first.");
        return;
      }

      if (accountIdList.contains(NIMClient.getCurrentAccount())) {
        ALog.e(TAG, "to call, calledAccount contains current account, cannot call yourself.");
        invokeCallback(callback, -1, "cannot call yourself.");
        return;
      }

      NECallInfo callInfo = NECallEngine.sharedInstance().getCallInfo();
      // Any nonzero engine call status is treated as busy, and no new page is opened.
      if (callInfo.callStatus != 0) {
        ALog.i(
            TAG, "toCallPage ignored, current call status is " + callInfo.callStatus);
        Toast.makeText(
                mUniSDKInstance.getContext().getApplicationContext(), "正在通话中", Toast.LENGTH_SHORT)
            .show();
        invokeCallback(callback, -1, "正在通话中");
        return;
      }

      if (isGroupCall) {
        ALog.i(TAG, "to group call page");
        String[] accounts = new String[accountIdList.size()];
        accountIdList.toArray(accounts);
        GroupCallParam.Builder groupCallParam = new GroupCallParam.Builder().callees(accounts);
        // Push parameters, and the channel name as call id, are added only when the options
        // contain a needPush key; needPush becomes 1 or 0.
        if (options.containsKey("needPush")) {
          boolean needPush = getJSONBooleanValue(options, "needPush", true);
          String pushTitle = getJSONStringValue(options, "pushTitle");
          String pushContent = getJSONStringValue(options, "pushContent");
          String pushPayload = getJSONStringValue(options, "pushPayload");
          groupCallParam.pushParam(
              new GroupPushParam(
                  needPush ? 1 : 0, pushContent, pushPayload, ""));
          groupCallParam.callId(rtcChannelName);
        }
        CallKitUI.startGroupCall(mUniSDKInstance.getContext(), groupCallParam.build());
      } else {
        ALog.i(TAG, "to single call page");
        // Only the first account is called, even if the list holds more.
        CallParam.Builder builder =
            new CallParam.Builder().calledAccId(accountIdList.get(0)).callType(type);
        // A null or empty channel name leaves the builder's own default in place.
        if (rtcChannelName != null && !rtcChannelName.isEmpty()) {
          builder.rtcChannelName(rtcChannelName);
        }
        if (options.containsKey("needPush")) {
          boolean needPush = getJSONBooleanValue(options, "needPush", true);
          String pushTitle = getJSONStringValue(options, "pushTitle");
          String pushContent = getJSONStringValue(options, "pushContent");
          String pushPayload = getJSONStringValue(options, "pushPayload");
          builder.pushConfig(
              new NECallPushConfig(
                  needPush,
                  pushTitle,
                  pushContent,
                  pushPayload,
                  true));
        }
        CallKitUI.startSingleCall(mUniSDKInstance.getContext(), builder.build());
      }

      invokeCallback(callback, 200, "success");
    } catch (Exception e) {
      ALog.e(TAG, "to call page exception e = " + e.getMessage());
      invokeCallback(callback, -1, e.getMessage());
    }
  }

  /**
   * The requestId must equal the current pending id while an observer still exists; otherwise -1
   * is returned and the pending request is left untouched. A cancelled reply, or a list that is
   * empty after filtering, gives the observer null; otherwise it gets the filtered list. JS gets
   * 200 in both cases.
   */
  @UniJSMethod(uiThread = true)
  public void replyGroupCallInviteMembers(JSONObject options, UniJSCallback callback) {
    ALog.i(TAG, "replyGroupCallInviteMembers options is " + options);
    try {
      String requestId = getJSONStringValue(options, "requestId");
      if (TextUtils.isEmpty(requestId)) {
        invokeGroupInviteReplyCallback(callback, -1, "requestId is empty", requestId, null);
        return;
      }
      if (!requestId.equals(pendingGroupInviteRequestId) || pendingGroupInviteObserver == null) {
        invokeGroupInviteReplyCallback(
            callback, -1, "requestId is invalid or expired", requestId, null);
        return;
      }

      boolean cancelled = getJSONBooleanValue(options, "cancelled");
      // Captured before clearPendingGroupInviteRequest because that call sets the field to null.
      NEResultObserver<List<String>> observer = pendingGroupInviteObserver;
      List<String> acceptedAccountList = new ArrayList<>();
      if (!cancelled) {
        // Filtering reads the pending in-call list, so it must run before the clear below.
        // Example: ["b", " b ", "me", "a"] with in-call ["a"] and current account "me" gives
        // ["b"].
        acceptedAccountList =
            filterGroupInviteAccounts(getJSONStringListValue(options, "accountList"));
      }
      clearPendingGroupInviteRequest(false);

      if (cancelled || acceptedAccountList.isEmpty()) {
        observer.onResult(null);
        invokeGroupInviteReplyCallback(
            callback,
            200,
            cancelled ? "cancelled" : "empty accountList",
            requestId,
            acceptedAccountList);
      } else {
        observer.onResult(acceptedAccountList);
        invokeGroupInviteReplyCallback(
            callback, 200, "success", requestId, acceptedAccountList);
      }
      // After 100 ms the group call screen is brought back, but only if a group call is still
      // current.
      mainHandler.postDelayed(
          () -> {
            bringGroupCallActivityToFront(
                mUniSDKInstance == null ? null : mUniSDKInstance.getContext());
          },
          100);
    } catch (Exception e) {
      ALog.e(TAG, "replyGroupCallInviteMembers exception e = " + e.getMessage());
      invokeGroupInviteReplyCallback(callback, -1, e.getMessage(), null, null);
    }
  }

  /**
   * Turning the banner on without overlay permission opens the system permission screen and
   * returns -1 without enabling it; turning it off skips the permission check.
   */
  @UniJSMethod(uiThread = true)
  public void enableIncomingBanner(JSONObject options, UniJSCallback callback) {
    ALog.i(TAG, "enableIncomingBanner options is " + options);
    try {
      boolean enable = getJSONBooleanValue(options, "enable");
      if (enable && !IncomingCallBannerManager.INSTANCE.hasOverlayPermission(mUniSDKInstance.getContext())) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + mUniSDKInstance.getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mUniSDKInstance.getContext().startActivity(intent);
        invokeCallback(callback, -1, "no overlay permission, redirecting to settings");
        return;
      }
      CallKitUI.enableIncomingBanner(enable);
      invokeCallback(callback, 200, "success");
    } catch (Exception e) {
      ALog.e(TAG, "enableIncomingBanner exception", e);
      invokeCallback(callback, -1, e.getMessage());
    }
  }

  /**
   * The reply's callInfo is null when the engine reports no call (see isEmptyCallInfo).
   */
  @UniJSMethod(uiThread = true)
  public void getCallInfo(JSONObject options, UniJSCallback callback) {
    ALog.i(TAG, "getCallInfo");
    try {
      NECallInfo callInfo = NECallEngine.sharedInstance().getCallInfo();
      Map<String, Object> data = new HashMap<>();
      data.put("callInfo", convertCallInfo(callInfo));
      invokeCallback(callback, 200, "success", data);
    } catch (Exception e) {
      ALog.e(TAG, "getCallInfo exception", e);
      invokeCallback(callback, -1, e.getMessage());
    }
  }

  /**
   * Flattens the engine's call info for JS; currentAccId is sent under both "currentAccount" and
   * "currentAccId", and null nested parts become null entries.
   */
  private JSONObject convertCallInfo(NECallInfo callInfo) {
    if (isEmptyCallInfo(callInfo)) {
      return null;
    }
    JSONObject data = new JSONObject();
    data.put("callId", callInfo.callId);
    data.put("currentAccount", callInfo.currentAccId);
    data.put("currentAccId", callInfo.currentAccId);
    data.put("callerInfo", convertUserInfo(callInfo.callerInfo));
    data.put("calleeInfo", convertUserInfo(callInfo.calleeInfo));
    data.put("callType", callInfo.callType);
    data.put("callStatus", callInfo.callStatus);
    data.put("signalInfo", convertSignalInfo(callInfo.signalInfo));
    data.put("rtcInfo", convertRtcInfo(callInfo.rtcInfo));
    return data;
  }

  /**
   * Empty means null, or status 0 with no call id; a status-0 object that still has a call id is
   * converted.
   */
  private boolean isEmptyCallInfo(NECallInfo callInfo) {
    return callInfo == null
        || (callInfo.callStatus == 0
        && TextUtils.isEmpty(callInfo.callId));
  }

  private JSONObject convertUserInfo(NEUserInfo userInfo) {
    if (userInfo == null) {
      return null;
    }
    JSONObject data = new JSONObject();
    data.put("accId", userInfo.accId);
    data.put("uid", userInfo.uid);
    data.put("isMuteAudio", userInfo.isMuteAudio);
    data.put("isMuteVideo", userInfo.isMuteVideo);
    return data;
  }

  private JSONObject convertSignalInfo(NESignalInfo signalInfo) {
    if (signalInfo == null) {
      return null;
    }
    JSONObject data = new JSONObject();
    data.put("channelId", signalInfo.channelId);
    data.put("requestId", signalInfo.requestId);
    data.put("channelName", signalInfo.channelName);
    data.put("extraInfo", signalInfo.extraInfo);
    data.put("globalExtraCopy", signalInfo.globalExtraCopy);
    return data;
  }

  private JSONObject convertRtcInfo(NERtcInfo rtcInfo) {
    if (rtcInfo == null) {
      return null;
    }
    JSONObject data = new JSONObject();
    data.put("channelId", rtcInfo.channelId);
    data.put("channelName", rtcInfo.channelName);
    data.put("token", rtcInfo.token);
    return data;
  }

  /**
   * 1 maps to normal, 2 to enhance, and any other value, including a missing key, turns noise
   * suppression off. The engine's return value is only logged; JS gets 200 whenever no exception
   * is thrown.
   */
  @UniJSMethod(uiThread = true)
  public void setAINSMode(JSONObject options, UniJSCallback callback) {
    ALog.i(TAG, "setAINSMode options is " + options);
    int value = 0;
    try {
      int rtcAINSMode = getJSONIntValue(options, "rtcAINSMode");
      NERtcAudioAINSMode ainsMode;
      if (rtcAINSMode == 1) {
        ainsMode = NERtcAudioAINSMode.kNERtcAudioAINSNormal;
      } else if (rtcAINSMode == 2) {
        ainsMode = NERtcAudioAINSMode.kNERtcAudioAINSEnhance;
      } else {
        ainsMode = NERtcAudioAINSMode.kNERtcAudioAINSOff;
      }
      value = NECallEngine.sharedInstance().setAINSMode(ainsMode);
      ALog.i(TAG, "setAINSMode result is " + value);
      invokeCallback(callback, 200, "success");
    } catch (Exception e) {
      ALog.e(TAG, "setAINSMode exception", e);
      invokeCallback(callback, value, e.getMessage());
    }
  }

  /**
   * Shorthand for a reply with only code and message.
   */
  public void invokeCallback(UniJSCallback callback, int code, String msg) {
    invokeCallback(callback, code, msg, null);
  }

  /**
   * Keys of data are merged at the top level beside code and message, so a data key named "code"
   * or "message" would replace them. A null callback means nothing is sent.
   */
  public void invokeCallback(
      UniJSCallback callback, int code, String msg, Map<String, Object> data) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("code", code);
      jsonObject.put("message", msg);
      if (data != null && !data.isEmpty()) {
        jsonObject.putAll(data);
      }
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
    if (callback != null) {
      callback.invoke(jsonObject);
    }
  }

  /**
   * Copies data into a new map so a null data becomes an empty payload, then fires a global event
   * named after method.
   */
  private void notifyCallStateChange(String method, Map<String, Object> data) {
    Map<String, Object> eventData = new HashMap<>();
    if (data != null) {
      eventData.putAll(data);
    }
    mUniSDKInstance.fireGlobalEventCallback(method, eventData);
  }

  /**
   * The reply's info is null when no group RTC session exists, and otherwise has the same shape as
   * the onGroupRtcJoinSuccess event.
   */
  @UniJSMethod(uiThread = true)
  public void currentGroupRtcInfo(JSONObject options, UniJSCallback callback) {
    GroupRtcInfo info = NEGroupCall.instance().currentGroupRtcInfo();
    Map<String, Object> data = new HashMap<>();
    data.put("info", info == null ? null : groupRtcInfoToMap(info));
    invokeCallback(callback, 200, "success", data);
  }

  /**
   * Each engine callback is flattened into a map and fired as a global event named after the
   * callback.
   */
  private final NECallEngineDelegate callEngineDelegate =
      new NECallEngineDelegate() {
        @Override
        public void onCallConnected(NECallInfo callInfo) {
          Map<String, Object> data = new HashMap<>();
          data.put("callType", callInfo.callType);
          data.put("callId", callInfo.callId);
          data.put("callStatus", callInfo.callStatus);
          data.put("callerAccount", callInfo.callerInfo.accId);
          data.put("calledAccount", callInfo.calleeInfo.accId);
          data.put("currentAccount", callInfo.currentAccId);

          notifyCallStateChange("onCallConnected", data);
        }

        @Override
        public void onCallEnd(NECallEndInfo callEndInfo) {
          Map<String, Object> data = new HashMap<>();
          data.put("code", callEndInfo.reasonCode);
          data.put("message", callEndInfo.message);
          data.put("extra", callEndInfo.extraString);

          notifyCallStateChange("onCallEnd", data);
        }

        @Override
        public void onVideoAvailable(String account, boolean available) {
          Map<String, Object> data = new HashMap<>();
          data.put("account", account);
          data.put("available", available);

          notifyCallStateChange("onVideoAvailable", data);
        }

        @Override
        public void onVideoMuted(String account, boolean muted) {
          Map<String, Object> data = new HashMap<>();
          // The muted flag is sent under the key "mute", as in onAudioMuted.
          data.put("account", account);
          data.put("mute", muted);

          notifyCallStateChange("onVideoMuted", data);
        }

        @Override
        public void onAudioMuted(String account, boolean muted) {
          Map<String, Object> data = new HashMap<>();
          data.put("account", account);
          data.put("mute", muted);

          notifyCallStateChange("onAudioMuted", data);
        }

        @Override
        public void onReceiveInvited(NEInviteInfo invitedInfo) {
          Map<String, Object> data = new HashMap<>();
          data.put("callType", invitedInfo.callType);
          data.put("callerAccount", invitedInfo.callerAccId);
          data.put("channelId", invitedInfo.channelId);
          data.put("extra", invitedInfo.extraInfo);

          notifyCallStateChange("onReceiveInvited", data);
        }

        @Override
        public void onCallTypeChange(NECallTypeChangeInfo callTypeChangeInfo) {
          Map<String, Object> data = new HashMap<>();
          data.put("callType", callTypeChangeInfo.callType);
          data.put("state", callTypeChangeInfo.state);

          notifyCallStateChange("onCallTypeChange", data);
        }
      };

  /**
   * Of the group callbacks, only the RTC join is forwarded to JS; the others do nothing.
   */
  private final NEGroupCallDelegate groupCallDelegate =
      new NEGroupCallDelegate() {
        @Override
        public void onReceiveGroupInvitation(NEGroupCallInfo groupInfo) {}

        @Override
        public void onGroupCallHangup(GroupCallHangupEvent event) {}

        @Override
        public void onGroupCallEnd(GroupCallEndEvent event) {}

        @Override
        public void onGroupMemberListChanged(String callId, List<GroupCallMember> members) {}

        @Override
        public void onGroupRtcJoinSuccess(GroupRtcInfo rtcInfo) {
          ALog.i(
              TAG,
              "onGroupRtcJoinSuccess callId="
                  + rtcInfo.callId
                  + " cid="
                  + rtcInfo.cid
                  + " selfRtcUid="
                  + rtcInfo.selfRtcUid);
          Map<String, Object> data = new HashMap<>();
          data.put("info", groupRtcInfoToMap(rtcInfo));
          notifyCallStateChange("onGroupRtcJoinSuccess", data);
        }
      };

  /**
   * Used by both the join event and currentGroupRtcInfo, so JS sees one shape in both places.
   */
  private Map<String, Object> groupRtcInfoToMap(GroupRtcInfo rtcInfo) {
    Map<String, Object> data = new HashMap<>();
    data.put("callId", rtcInfo.callId);
    data.put("cid", rtcInfo.cid);
    data.put("selfRtcUid", rtcInfo.selfRtcUid);
    return data;
  }

  /**
   * A null observer is ignored and nothing becomes pending. Otherwise any older request is
   * cancelled with a null result, a new id is taken from the current time, and the uni-app page is
   * brought forward. The request event is fired after 150 ms, and the timeout is scheduled.
   */
  private void requestGroupCallInviteMembers(
      Context context, List<String> inCallUsers, NEResultObserver<List<String>> observer) {
    if (observer == null) {
      return;
    }
    clearPendingGroupInviteRequest(true);
    groupInviteSelecting = true;
    String requestId = "group-invite-" + System.currentTimeMillis();
    pendingGroupInviteRequestId = requestId;
    pendingGroupInviteObserver = observer;
    pendingGroupInviteInCallUsers =
        inCallUsers == null ? new ArrayList<>() : new ArrayList<>(inCallUsers);
    ALog.i(TAG, "requestGroupCallInviteMembers requestId = " + requestId);

    bringUniAppActivityToFront(context);

    // The event is fired after the uni-app page has had time to come forward; the check skips it
    // if a reply or newer request came in first.
    mainHandler.postDelayed(
        () -> {
          if (requestId.equals(pendingGroupInviteRequestId)
              && pendingGroupInviteObserver != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("requestId", requestId);
            data.put("inCallUsers", new ArrayList<>(pendingGroupInviteInCallUsers));
            ALog.i(TAG, "fire group invite selector event, requestId = " + requestId);
            notifyCallStateChange(EVENT_GROUP_INVITE_MEMBERS_REQUESTED, data);
          }
        },
        150);

    // Same guard as the event; the observer is captured, state is cleared, the observer gets null,
    // and the group call screen is brought back.
    pendingGroupInviteTimeout =
        () -> {
          if (requestId.equals(pendingGroupInviteRequestId)
              && pendingGroupInviteObserver != null) {
            ALog.i(TAG, "group invite selector timeout, requestId = " + requestId);
            NEResultObserver<List<String>> timeoutObserver = pendingGroupInviteObserver;
            clearPendingGroupInviteRequest(false);
            timeoutObserver.onResult(null);
            bringGroupCallActivityToFront(context);
          }
        };
    mainHandler.postDelayed(pendingGroupInviteTimeout, GROUP_INVITE_SELECTOR_TIMEOUT_MS);
  }

  /**
   * cancelCurrent true tells the old observer null, which is used when a request is replaced;
   * false is used when the caller delivers the result itself or the UI is gone. Resetting
   * groupInviteSelecting lets the resume hook restore call screens again.
   */
  private void clearPendingGroupInviteRequest(boolean cancelCurrent) {
    if (pendingGroupInviteTimeout != null) {
      mainHandler.removeCallbacks(pendingGroupInviteTimeout);
      pendingGroupInviteTimeout = null;
    }
    if (cancelCurrent && pendingGroupInviteObserver != null) {
      pendingGroupInviteObserver.onResult(null);
    }
    pendingGroupInviteRequestId = null;
    pendingGroupInviteObserver = null;
    pendingGroupInviteInCallUsers = null;
    groupInviteSelecting = false;
  }

  /**
   * Trims each account and drops empty ones, the current account, accounts already in the call and
   * repeats, keeping the first-seen order. A null or empty input gives an empty list.
   */
  private List<String> filterGroupInviteAccounts(List<String> accountList) {
    List<String> result = new ArrayList<>();
    if (accountList == null || accountList.isEmpty()) {
      return result;
    }
    Set<String> inCall = new HashSet<>();
    if (pendingGroupInviteInCallUsers != null) {
      inCall.addAll(pendingGroupInviteInCallUsers);
    }
    Set<String> uniqueAccounts = new HashSet<>();
    String currentAccount = NIMClient.getCurrentAccount();
    for (String account : accountList) {
      String safeAccount = account == null ? "" : account.trim();
      if (TextUtils.isEmpty(safeAccount)
          || safeAccount.equals(currentAccount)
          || inCall.contains(safeAccount)
          || uniqueAccounts.contains(safeAccount)) {
        continue;
      }
      uniqueAccounts.add(safeAccount);
      result.add(safeAccount);
    }
    return result;
  }

  /**
   * The reply always carries requestId, which may be null, and acceptedAccountList, with null
   * replaced by an empty list.
   */
  private void invokeGroupInviteReplyCallback(
      UniJSCallback callback,
      int code,
      String message,
      String requestId,
      List<String> acceptedAccountList) {
    Map<String, Object> data = new HashMap<>();
    data.put("requestId", requestId);
    data.put(
        "acceptedAccountList",
        acceptedAccountList == null ? new ArrayList<String>() : acceptedAccountList);
    invokeCallback(callback, code, message, data);
  }

  /**
   * A missing key gives null; a present key is read through fastjson's getString.
   */
  private String getJSONStringValue(JSONObject options, String param) {
    if (options.containsKey(param)) {
      return options.getString(param);
    } else {
      return null;
    }
  }

  /**
   * A missing key gives 0; a present key is converted by fastjson's getLongValue.
   */
  private long getJSONLongValue(JSONObject options, String param) {
    if (options.containsKey(param)) {
      return options.getLongValue(param);
    } else {
      return 0;
    }
  }

  private boolean getJSONBooleanValue(JSONObject options, String param) {
    return getJSONBooleanValue(options, param, false);
  }

  /**
   * defaultValue is used only when the key is absent; a present key is converted by
   * getBooleanValue.
   */
  private boolean getJSONBooleanValue(
      JSONObject options, String param, boolean defaultValue) {
    if (options.containsKey(param)) {
      return options.getBooleanValue(param);
    } else {
      return defaultValue;
    }
  }

  /**
   * A missing key gives 0, which toCallPage and setAINSMode treat as their default case.
   */
  private int getJSONIntValue(JSONObject options, String param) {
    if (options.containsKey(param)) {
      return options.getIntValue(param);
    } else {
      return 0;
    }
  }

  /**
   * The array is re-parsed as a list of strings; an absent key or a null value gives null, which
   * callers treat as empty.
   */
  private List<String> getJSONStringListValue(JSONObject options, String param) {
    if (options.containsKey(param)) {
      JSONArray array = options.getJSONArray(param);
      if (array != null) {
        return JSONArray.parseArray(array.toString(), String.class);
      }
    }
    return null;
  }
}
