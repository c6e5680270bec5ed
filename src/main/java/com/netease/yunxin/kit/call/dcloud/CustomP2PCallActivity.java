/*
 * Shows a one-to-one call and keeps its member tiles in step with the shared call engine. onCreate
 * registers callDelegate. With a CallParam it asks for permissions and places the call once they
 * are granted; without one it rebuilds the tiles from the engine's current call. Tiles are keyed
 * by account, one per account, in the order added. Connecting hides every waiting tip and an
 * invite adds tiles for the invited accounts. The page closes on call end, a refused permission, a
 * failed call or hangup.
 */
package com.netease.yunxin.kit.call.dcloud;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.yunxin.kit.alog.ALog;
import com.netease.yunxin.kit.call.p2p.NECallEngine;
import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallType;
import com.netease.yunxin.kit.call.p2p.model.NECallTypeChangeInfo;
import com.netease.yunxin.kit.call.p2p.model.NEInviteInfo;
import com.netease.yunxin.nertc.ui.CallKitUI;
import com.netease.yunxin.nertc.ui.CallKitUIOptions;
import com.netease.yunxin.nertc.ui.R;
import com.netease.yunxin.nertc.ui.base.CallParam;
import com.netease.yunxin.nertc.ui.databinding.ActivityP2pCallFragmentBinding;
import com.netease.yunxin.nertc.ui.databinding.ViewSingleToGroupMemberItemBinding;
import com.netease.yunxin.nertc.ui.manager.HasPermissionCallback;
import com.netease.yunxin.nertc.ui.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one-to-one call page (audio and video) the call kit opens. Started with a CallParam it asks
 * for the microphone (and camera) and places the call; started without one (brought back) it shows
 * the current call. One member tile per party; the page closes when the call ends.
 */
public class CustomP2PCallActivity extends Activity {
  private static final String TAG = "CustomP2PCallActivity";

  /**
   * Set in onCreate before any tile is added; addTile inflates tiles into its grid layout.
   */
  ActivityP2pCallFragmentBinding binding;
  /**
   * Account to tile, in insertion order; the current keys are also handed to the contact selector.
   */
  final Map<String, ViewSingleToGroupMemberItemBinding> tiles = new LinkedHashMap<>();

  /**
   * Only connection and call end are acted on; every other event is ignored.
   */
  private final NECallEngineDelegate callDelegate =
      new NECallEngineDelegate() {
        @Override
        public void onReceiveInvited(NEInviteInfo info) {}

        @Override
        public void onCallConnected(NECallInfo info) {
          // Connecting clears the waiting tip on every tile, including tiles of invitees who have
          // not answered.
          for (ViewSingleToGroupMemberItemBinding tile : tiles.values()) {
            tile.tvTipToAccept.setVisibility(View.GONE);
          }
        }

        @Override
        public void onCallTypeChange(NECallTypeChangeInfo info) {}

        @Override
        public void onCallEnd(NECallEndInfo info) {
          // Finishes for every end reason, including a rejected or timed-out call.
          finish();
        }

        @Override
        public void onVideoAvailable(String userId, boolean available) {}

        @Override
        public void onVideoMuted(String userId, boolean mute) {}

        @Override
        public void onAudioMuted(String userId, boolean mute) {}
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityP2pCallFragmentBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    // The page finishes in the engine's callback; when hangup is refused the engine still reports
    // at once, so the page closes either way.
    binding.ivSingleToGroupHangup.setOnClickListener(
        v -> NECallEngine.sharedInstance().hangup(result -> finish()));
    binding.ivInviteUsers.setOnClickListener(v -> selectAndInvite());
    // Registered before any call is placed, so onCallConnected and onCallEnd for this call reach
    // the page.
    NECallEngine.sharedInstance().addCallDelegate(callDelegate);

    CallParam param = CallParam.fromBundle(getIntent().getBundleExtra(CallParam.EXTRA));
    // A null param means the page was reopened on a call that already exists.
    if (param == null) {
      showCurrentCall();
      return;
    }
    // Own account first, without a waiting tip; the callee's tile shows the tip until the call
    // connects.
    addTile(NIMClient.getCurrentAccount(), false);
    addTile(param.calledAccId, true);
    // A video call needs the camera as well as the microphone; an audio call needs only the
    // microphone.
    boolean video = param.callType == NECallType.VIDEO;
    String[] permissions =
        video
            ? new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
            : new String[] {Manifest.permission.RECORD_AUDIO};
    PermissionRequester.RequestData requestData =
        new PermissionRequester.RequestData(
            permissions,
            getString(R.string.permission_title),
            getString(
                video
                    ? R.string.permission_video_description
                    : R.string.permission_audio_description),
            getString(R.string.permission_settings_tip),
            R.drawable.ic_permission);
    // startCall runs only after the permissions are granted; a refusal logs and closes the page.
    new PermissionRequester(this, requestData)
        .request(
            new HasPermissionCallback(
                new com.netease.yunxin.nertc.ui.callback.NECallback<Void>() {
                  @Override
                  public void onSuccess(Void unused) {
                    startCall(param);
                  }

                  @Override
                  public void onError(int code, String message) {
                    ALog.e(TAG, "permission refused: " + message);
                    finish();
                  }
                }));
  }

  /**
   * The engine's observer gets null when the call cannot be placed, for example with no login, a
   * call to oneself, a call already running or a send failure, and the page then closes. A
   * non-null info leaves the page waiting for onCallConnected or onCallEnd.
   */
  private void startCall(CallParam param) {
    NECallEngine.sharedInstance()
        .call(
            param.calledAccId,
            param.callType,
            param.rtcChannelName,
            param.pushConfig,
            info -> {
              if (info == null) {
                ALog.e(TAG, "call to " + param.calledAccId + " failed");
                finish();
              }
            });
  }

  private void showCurrentCall() {
    NECallInfo info = NECallEngine.sharedInstance().getCallInfo();
    // getCallInfo is never null; an empty callId means the engine is idle and there is nothing to
    // show.
    if (TextUtils.isEmpty(info.callId)) {
      finish();
      return;
    }
    // Both parties get tiles without a waiting tip, and addTile skips an account that already has
    // one.
    addTile(info.callerInfo.accId, false);
    addTile(info.calleeInfo.accId, false);
  }

  /**
   * Does nothing unless the call kit was configured with a contact selector. Only the accounts the
   * engine reports as invited get tiles, shown as waiting; an empty choice, or a null result when
   * there is no call, adds nothing.
   */
  private void selectAndInvite() {
    CallKitUIOptions options = CallKitUI.getOptions();
    if (options == null || options.contactSelector == null) {
      return;
    }
    options.contactSelector.select(
        this,
        null,
        new ArrayList<>(tiles.keySet()),
        accounts -> {
          if (accounts == null || accounts.isEmpty()) {
            return;
          }
          NECallEngine.sharedInstance()
              .inviteUsers(
                  accounts,
                  invited -> {
                    if (invited != null) {
                      for (String accId : invited) {
                        addTile(accId, true);
                      }
                    }
                  });
        });
  }

  private void addTile(String accId, boolean waiting) {
    // Null accounts and accounts that already have a tile are skipped, so re-inviting a member
    // adds no second tile.
    if (accId == null || tiles.containsKey(accId)) {
      return;
    }
    // With attachToRoot set to true the tile joins the grid at once.
    ViewSingleToGroupMemberItemBinding tile =
        ViewSingleToGroupMemberItemBinding.inflate(
            getLayoutInflater(), binding.singleToGroupGridLayout, true);
    CallKitUIOptions options = CallKitUI.getOptions();
    // The name falls back to the raw account when no user info helper is configured.
    tile.tvUserName.setText(
        options != null && options.userInfoHelper != null
            ? options.userInfoHelper.getNickname(accId)
            : accId);
    tile.tvTipToAccept.setVisibility(waiting ? View.VISIBLE : View.GONE);
    tiles.put(accId, tile);
  }

  @Override
  protected void onDestroy() {
    // Removed before super.onDestroy, so a destroyed page gets no further engine events.
    NECallEngine.sharedInstance().removeCallDelegate(callDelegate);
    super.onDestroy();
  }
}
