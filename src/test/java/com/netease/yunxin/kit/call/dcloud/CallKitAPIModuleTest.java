/*
 * Drives CallKitAPIModule under Robolectric the way the uni-app host does, calling its public
 * methods by reflection with a JSON options object and a callback that captures the reply. setUp
 * builds a running PandoraEntryActivity host and a UniSDKInstance whose global event listener
 * records every fired event in order, so tests can assert both replies and events. Helpers pop
 * started activity intents, advance the main looper clock and click invite controls to obtain
 * request ids. tearDown hangs up and logs out because the call engine and CallKitUI state are
 * process-wide singletons and would otherwise carry over into the next test.
 */
package com.netease.yunxin.kit.call.dcloud;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.yunxin.kit.call.group.GroupCallMember;
import com.netease.yunxin.kit.call.group.NEGroupCall;
import com.netease.yunxin.kit.call.p2p.NECallEngine;
import com.netease.yunxin.nertc.ui.CallKitUI;
import com.netease.yunxin.nertc.ui.CallKitUIOptions;
import com.netease.yunxin.nertc.ui.NECallUILanguage;
import com.netease.yunxin.nertc.ui.R;
import com.netease.yunxin.nertc.ui.banner.IncomingCallBannerManager;
import com.netease.yunxin.nertc.ui.group.GroupCallActivity;
import com.netease.yunxin.nertc.ui.permission.PermissionActivity;
import com.netease.yunxin.nertc.ui.permission.PermissionRequester.RequestData;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallKitAPIModuleTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Each entry is a pair of event name and event data, appended in firing order by the listener
   * set up in setUp.
   */
  private final List<Object[]> events = new ArrayList<>();
  private ActivityController<PandoraEntryActivity> host;
  private CallKitAPIModule module;

  @Before
  public void setUp() {
    // The host activity is created, started and resumed so the module has a live instance to fire
    // events through and launch pages from.
    host = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
    UniSDKInstance instance = new UniSDKInstance(host.get());
    instance.addGlobalEventListener((name, data) -> events.add(new Object[] {name, data}));
    module = new CallKitAPIModule();
    module.mUniSDKInstance = instance;
  }

  @After
  public void tearDown() throws Exception {
    // Ends any call first, then logs out, so no call, login or options survive into the next test.
    NECallEngine.sharedInstance().hangup(null);
    call("logout");
  }

  /** Calls a module method the way the host does: a JSON object and a callback. */
  private JSONObject call(String method, Object... keyValues) throws Exception {
    // Arguments alternate key and value: call("login", "appKey", "key") builds {"appKey":"key"};
    // an odd count throws on the missing value.
    JSONObject options = new JSONObject();
    for (int i = 0; i < keyValues.length; i += 2) {
      options.put((String) keyValues[i], keyValues[i + 1]);
    }
    // A one-slot array lets the lambda store the reply; it stays null when the module does not
    // answer before invoke returns.
    JSONObject[] reply = new JSONObject[1];
    // Looks up the public (JSONObject, UniJSCallback) method by name, so a misspelled method fails
    // with NoSuchMethodException.
    CallKitAPIModule.class
        .getMethod(method, JSONObject.class, UniJSCallback.class)
        .invoke(module, options, (UniJSCallback) data -> reply[0] = (JSONObject) data);
    return reply[0];
  }

  private JSONObject login() throws Exception {
    // rtcUid 42 and language en are checked against CallKitUI options in the login test and
    // against the group RTC info later.
    return call("login", "appKey", "key", "account", "me", "token", "t", "rtcUid", 42,
        "language", "en", "enableAudio2VideoConfirm", true, "enableFloatingWindow", true);
  }

  private static void assertReply(int code, String message, JSONObject reply) {
    assertEquals(code, reply.getIntValue("code"));
    assertEquals(message, reply.getString("message"));
  }

  /** The data of the events fired under name, in order. */
  @SuppressWarnings("unchecked")
  private List<Map<String, Object>> events(String name) {
    // Filters the recorded pairs by name and keeps their firing order, so index 0 is the first
    // such event.
    List<Map<String, Object>> found = new ArrayList<>();
    for (Object[] event : events) {
      if (name.equals(event[0])) {
        found.add((Map<String, Object>) event[1]);
      }
    }
    return found;
  }

  private Intent nextStarted(Class<? extends Activity> page) {
    // Pops the next intent Robolectric recorded as started; it fails if nothing was started or a
    // different page was.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(page.getName(), intent.getComponent().getClassName());
    return intent;
  }

  private static void idle(long millis) {
    // Advances the paused main looper's clock, running every task posted up to that point,
    // including timeouts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Clicks an invite control and returns the requestId of the event it leads to. */
  private String requestInvite(View inviteControl) {
    // The click launches the host page to pick members; after 150 ms the request event has fired
    // and the last one carries the newest request id.
    inviteControl.performClick();
    nextStarted(PandoraEntryActivity.class);
    idle(150);
    List<Map<String, Object>> requests = events("onGroupCallInviteMembersRequested");
    return (String) requests.get(requests.size() - 1).get("requestId");
  }

  private ActivityController<CustomP2PCallActivity> openCallPage(Object... options)
      throws Exception {
    assertReply(200, "success", call("toCallPage", options));
    // Builds the call page from the very intent toCallPage started, so the page sees the extras
    // the module put in.
    return Robolectric.buildActivity(
            CustomP2PCallActivity.class, nextStarted(CustomP2PCallActivity.class))
        .setup();
  }

  @Test
  public void loginConfiguresCallKitAndSignsIn() throws Exception {
    assertReply(200, "login success", login());
    assertEquals("me", NIMClient.getCurrentAccount());
    CallKitUIOptions options = CallKitUI.getOptions();
    assertEquals(NECallUILanguage.EN, options.language);
    assertEquals(42, options.currentUserRtcUId);
    assertTrue(options.audio2VideoConfirm);
    assertFalse(options.video2AudioConfirm);
    assertEquals(CustomP2PCallActivity.class, options.p2pAudioActivity);
    assertEquals(CustomP2PCallActivity.class, options.p2pVideoActivity);
    assertEquals("bob", options.userInfoHelper.getNickname("bob"));
    assertTrue(Settings.getInstance().isEnableFloatingWindow());

    // A second login with the same account succeeds with its own message instead of signing in
    // again.
    assertReply(200, "already login, account is me", login());
    assertReply(-1, "appKey is empty", call("login", "account", "me", "token", "t"));
    // Logging out first, so the following login is checked for its missing token rather than
    // answered as already logged in.
    call("logout");
    assertReply(191004, "account or token is empty", call("login", "appKey", "key", "account", "x"));
  }

  @Test
  public void oneToOneCallRunsThroughTheCallPage() throws Exception {
    login();
    // The mic is granted up front so the audio page opens without the permission screen that the
    // video test goes through.
    shadowOf(app).grantPermissions(RECORD_AUDIO);
    assertNull(call("getCallInfo").get("callInfo"));
    CustomP2PCallActivity page = openCallPage("accountList", Arrays.asList("bob")).get();

    assertEquals(Arrays.asList("me", "bob"), new ArrayList<>(page.tiles.keySet()));
    assertEquals("bob", page.tiles.get("bob").tvUserName.getText().toString());
    assertEquals(View.VISIBLE, page.tiles.get("bob").tvTipToAccept.getVisibility());
    JSONObject info = call("getCallInfo").getJSONObject("callInfo");
    assertNotNull(info.getString("callId"));
    assertEquals("me", info.getJSONObject("callerInfo").getString("accId"));
    assertEquals("bob", info.getJSONObject("calleeInfo").getString("accId"));
    assertEquals(1, info.getIntValue("callType"));
    assertEquals(1, info.getIntValue("callStatus"));
    assertNotNull(info.getJSONObject("signalInfo").getString("channelId"));
    assertNotNull(info.getJSONObject("rtcInfo").getString("channelName"));

    // A second call while one is running is refused with -1 and the same message shown as a toast.
    assertReply(-1, "正在通话中", call("toCallPage", "accountList", Arrays.asList("carl")));
    assertEquals("正在通话中", ShadowToast.getTextOfLatestToast());

    String requestId = requestInvite(page.binding.ivInviteUsers);
    assertEquals(Arrays.asList("me", "bob"),
        events("onGroupCallInviteMembersRequested").get(0).get("inCallUsers"));
    // Padded, duplicate, self, already-present and empty entries are all offered; only the trimmed
    // "carl" comes back accepted and gets a tile.
    JSONObject reply = call("replyGroupCallInviteMembers", "requestId", requestId,
        "accountList", Arrays.asList(" carl ", "carl", "me", "bob", ""));
    assertReply(200, "success", reply);
    assertEquals(Arrays.asList("carl"), reply.get("acceptedAccountList"));
    assertTrue(page.tiles.containsKey("carl"));

    // Pausing and resuming the host while the call runs brings the call page back; the rebuilt
    // page is expected to show only me and bob.
    host.pause().resume();
    Intent back = nextStarted(CustomP2PCallActivity.class);
    CustomP2PCallActivity restored =
        Robolectric.buildActivity(CustomP2PCallActivity.class, back).setup().get();
    assertEquals(Arrays.asList("me", "bob"), new ArrayList<>(restored.tiles.keySet()));

    // After logout, options and the current account are cleared and resuming the host starts no
    // page.
    assertReply(200, "success", call("logout"));
    assertNull(NIMClient.getCurrentAccount());
    assertNull(CallKitUI.getOptions());
    host.pause().resume();
    assertNull(shadowOf(app).getNextStartedActivity());

    // The hangup button still ends the call after logout, firing onCallEnd with code 1 and
    // clearing the call info.
    page.binding.ivSingleToGroupHangup.performClick();
    assertTrue(page.isFinishing());
    assertEquals(1, events("onCallEnd").get(0).get("code"));
    assertNull(call("getCallInfo").get("callInfo"));
  }

  @Test
  public void unansweredCallEndsAndClosesThePage() throws Exception {
    login();
    shadowOf(app).grantPermissions(RECORD_AUDIO);
    CustomP2PCallActivity page = openCallPage("accountList", Arrays.asList("bob")).get();
    // 30 s without an answer ends the call with code 2 and finishes the page, the same timeout the
    // engine test checks.
    idle(30_000);
    assertEquals(2, events("onCallEnd").get(0).get("code"));
    assertTrue(page.isFinishing());
  }

  @Test
  public void videoCallAsksForMicAndCameraAndClosesWhenRefused() throws Exception {
    login();
    ActivityController<CustomP2PCallActivity> page =
        openCallPage("accountList", Arrays.asList("bob"), "type", 2);
    Intent request = nextStarted(PermissionActivity.class);
    RequestData data = request.getParcelableExtra("PERMISSION_REQUEST_KEY");
    assertEquals(Arrays.asList(RECORD_AUDIO, CAMERA), Arrays.asList(data.getPermissions()));
    ActivityController<PermissionActivity> screen =
        Robolectric.buildActivity(PermissionActivity.class, request).setup();
    // Request code 100 with the mic granted and the camera denied; the negative button of the
    // dialog that follows refuses, and destroying the screen delivers the result that finishes the
    // call page.
    screen.get().onRequestPermissionsResult(100, data.getPermissions(),
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
    screen.destroy();
    assertTrue(page.get().isFinishing());
    // Status 0 means no call is left after the refusal.
    assertEquals(0, NECallEngine.sharedInstance().getCallInfo().callStatus);
  }

  @Test
  public void toCallPageRefusals() throws Exception {
    // The empty list is rejected before login is checked; with a callee but no login the code is
    // -2.
    assertReply(-1, "calledAccount is empty.", call("toCallPage", "accountList", Arrays.asList()));
    assertEquals(-2, call("toCallPage", "accountList", Arrays.asList("bob")).getIntValue("code"));
    login();
    assertReply(-1, "cannot call yourself.", call("toCallPage", "accountList", Arrays.asList("me")));
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void groupCallJoinsAndInviteSelectionRoundTrips() throws Exception {
    login();
    // Logging in twice in a row must leave the module usable for the group call.
    login();
    assertNull(call("currentGroupRtcInfo").get("info"));
    assertReply(200, "success",
        call("toCallPage", "accountList", Arrays.asList("bob"), "isGroupCall", true));
    GroupCallActivity groupPage =
        Robolectric.buildActivity(GroupCallActivity.class, nextStarted(GroupCallActivity.class))
            .setup().get();
    assertEquals(1, events("onGroupRtcJoinSuccess").size());
    JSONObject rtc = call("currentGroupRtcInfo");
    assertEquals(rtc.get("info"), events("onGroupRtcJoinSuccess").get(0).get("info"));
    // The rtcUid given as 42 at login comes back as a long.
    assertEquals(42L, ((Map<?, ?>) rtc.get("info")).get("selfRtcUid"));

    String requestId = requestInvite(groupPage.inviteButton);
    // While the member selection request is still open, resuming the host does not bring the group
    // page back.
    host.pause().resume();
    assertNull(shadowOf(app).getNextStartedActivity());
    // An unknown request id is refused with -1.
    assertEquals(-1, call("replyGroupCallInviteMembers", "requestId", "nope").getIntValue("code"));
    // bob is already a member, so only carl is accepted and appended after him in the member list.
    assertEquals(Arrays.asList("carl"), call("replyGroupCallInviteMembers",
        "requestId", requestId, "accountList", Arrays.asList("carl", "bob")).get("acceptedAccountList"));
    List<String> members = new ArrayList<>();
    for (GroupCallMember member : NEGroupCall.instance().currentGroupCallInfo().memberList) {
      members.add(member.accId);
    }
    assertEquals(Arrays.asList("me", "bob", "carl"), members);
    // About 100 ms after a reply the group page is started again.
    idle(100);
    nextStarted(GroupCallActivity.class);

    requestId = requestInvite(groupPage.inviteButton);
    // A cancelled reply answers "cancelled" and adds nobody: the member count stays at 3.
    assertReply(200, "cancelled",
        call("replyGroupCallInviteMembers", "requestId", requestId, "cancelled", true));
    assertEquals(3, NEGroupCall.instance().currentGroupCallInfo().memberList.size());
    idle(100);
    nextStarted(GroupCallActivity.class);

    requestId = requestInvite(groupPage.inviteButton);
    // Left unanswered for 60 s the request expires, the group page returns, and a late reply for
    // it is refused.
    idle(60_000);
    nextStarted(GroupCallActivity.class);
    assertEquals(-1, call("replyGroupCallInviteMembers", "requestId", requestId).getIntValue("code"));

    requestId = requestInvite(groupPage.inviteButton);
    // Logging out drops the open request and the group RTC info.
    call("logout");
    assertEquals(-1, call("replyGroupCallInviteMembers", "requestId", requestId).getIntValue("code"));
    assertNull(call("currentGroupRtcInfo").get("info"));
  }

  @Test
  public void incomingBannerNeedsOverlayPermissionAndAinsModeReachesRtc() throws Exception {
    // Without the overlay permission, enabling the banner fails with -1 and opens the system
    // overlay settings for this package.
    assertEquals(-1, call("enableIncomingBanner", "enable", true).getIntValue("code"));
    Intent settings = shadowOf(app).getNextStartedActivity();
    assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
    assertEquals("package:" + app.getPackageName(), settings.getDataString());
    assertFalse(IncomingCallBannerManager.INSTANCE.isEnabled());
    ShadowSettings.setCanDrawOverlays(true);
    assertReply(200, "success", call("enableIncomingBanner", "enable", true));
    assertTrue(IncomingCallBannerManager.INSTANCE.isEnabled());
    call("enableIncomingBanner", "enable", false);
    assertFalse(IncomingCallBannerManager.INSTANCE.isEnabled());

    // rtcAINSMode 1 maps to Normal and 2 to Enhance; 7 leaves the mode at Off.
    assertReply(200, "success", call("setAINSMode", "rtcAINSMode", 1));
    assertEquals(NERtcAudioAINSMode.kNERtcAudioAINSNormal, NERtcEx.getInstance().getAINSMode());
    call("setAINSMode", "rtcAINSMode", 2);
    assertEquals(NERtcAudioAINSMode.kNERtcAudioAINSEnhance, NERtcEx.getInstance().getAINSMode());
    call("setAINSMode", "rtcAINSMode", 7);
    assertEquals(NERtcAudioAINSMode.kNERtcAudioAINSOff, NERtcEx.getInstance().getAINSMode());
  }
}
