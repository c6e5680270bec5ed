/*
 * Exercises the shared NECallEngine directly under Robolectric with alice as the current account.
 * A delegate collects call end and invite state callbacks, and a signalling listener records each
 * event it is given, which the tests read as the engine's outgoing signals in order. The tests
 * place calls, check the filled call info and the signals, and advance the main looper to reach
 * invite state dispatch and the 30 s unanswered timeout. tearDown hangs up before removing the
 * delegate and listener because the engine is a singleton.
 */
package com.netease.yunxin.kit.call.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.v2.avsignalling.V2NIMSignallingService;
import com.netease.nimlib.sdk.v2.avsignalling.enums.V2NIMSignallingEventType;
import com.netease.nimlib.sdk.v2.avsignalling.event.V2NIMSignallingListener;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent;
import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallInviteStateInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallType;
import com.netease.yunxin.kit.call.p2p.model.NECallTypeChangeInfo;
import com.netease.yunxin.kit.call.p2p.model.NEInviteInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NECallEngineTest {
  /**
   * Process-wide instance, so every test must leave it idle; tearDown's hangup sees to that.
   */
  private final NECallEngine engine = NECallEngine.sharedInstance();
  private final List<NECallEndInfo> ends = new ArrayList<>();
  private final List<NECallInviteStateInfo> inviteStates = new ArrayList<>();
  /**
   * Filled by the listener below in arrival order; tests read the first entry as the invite and
   * the last as the latest signal.
   */
  private final List<V2NIMSignallingEvent> sent = new ArrayList<>();
  private final V2NIMSignallingListener wire = sent::add;
  private final NECallEngineDelegate delegate =
      new NECallEngineDelegate() {
        @Override
        public void onReceiveInvited(NEInviteInfo info) {}

        @Override
        public void onCallConnected(NECallInfo info) {}

        @Override
        public void onCallTypeChange(NECallTypeChangeInfo info) {}

        @Override
        public void onCallEnd(NECallEndInfo info) {
          ends.add(info);
        }

        @Override
        public void onVideoAvailable(String userId, boolean available) {}

        @Override
        public void onVideoMuted(String userId, boolean mute) {}

        @Override
        public void onAudioMuted(String userId, boolean mute) {}

        @Override
        public void onCallInviteStateChanged(List<NECallInviteStateInfo> infos) {
          inviteStates.addAll(infos);
        }
      };

  @Before
  public void setUp() {
    // Set before any call so the engine uses alice as the caller account.
    NIMClient.setCurrentAccount("alice");
    engine.addCallDelegate(delegate);
    NIMClient.getService(V2NIMSignallingService.class).addSignallingListener(wire);
  }

  @After
  public void tearDown() {
    engine.hangup(null);
    engine.removeCallDelegate(delegate);
    NIMClient.getService(V2NIMSignallingService.class).removeSignallingListener(wire);
    NIMClient.setCurrentAccount(null);
  }

  @Test
  public void callFillsCallInfoAndHangupEndsIt() {
    NECallInfo[] placed = new NECallInfo[1];
    // The third argument becomes the RTC channel name, and the callback receives the call info
    // once the call is placed.
    engine.call("bob", NECallType.VIDEO, "room-1", null, r -> placed[0] = r);

    NECallInfo info = engine.getCallInfo();
    assertNotNull(placed[0]);
    assertEquals(1, info.callStatus);
    assertEquals("alice", info.callerInfo.accId);
    assertEquals("bob", info.calleeInfo.accId);
    assertTrue(info.callerInfo.uid > 0);
    assertEquals(NECallType.VIDEO, info.callType);
    assertEquals("room-1", info.rtcInfo.channelName);
    assertNotNull(info.signalInfo.channelId);
    assertEquals(V2NIMSignallingEventType.V2NIM_SIGNALLING_EVENT_TYPE_INVITE, sent.get(0).getEventType());
    assertEquals("bob", sent.get(0).getInviteeAccountId());

    // Hanging up before bob answers ends with reason 1, sends a cancel invite as the last signal,
    // and clears the call id and status.
    engine.hangup(null);

    assertEquals(1, ends.size());
    assertEquals(1, ends.get(0).reasonCode);
    assertEquals(0, engine.getCallInfo().callStatus);
    assertEquals(null, engine.getCallInfo().callId);
    assertEquals(
        V2NIMSignallingEventType.V2NIM_SIGNALLING_EVENT_TYPE_CANCEL_INVITE,
        sent.get(sent.size() - 1).getEventType());
  }

  @Test
  public void invitesReachDelegatesAndUnansweredCallEndsAtTimeout() {
    engine.call("bob", NECallType.AUDIO, null, null, null);
    List<List<String>> invited = new ArrayList<>();
    // Padded, duplicate, already-called, self and empty entries go in; the callback gets only the
    // trimmed "carol".
    engine.inviteUsers(Arrays.asList(" carol ", "bob", "alice", "carol", ""), invited::add);

    assertEquals(Arrays.asList("carol"), invited.get(0));
    // Invite state changes are posted to the main looper, so none exist until it runs; then there
    // is exactly one, carol in state 0.
    assertTrue(inviteStates.isEmpty());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, inviteStates.size());
    assertEquals("carol", inviteStates.get(0).inviteeUserID);
    assertEquals(0, inviteStates.get(0).state);
    // The control signal telling bob the invite is waiting comes second to last, and the invite to
    // carol is the very last signal.
    V2NIMSignallingEvent waiting = sent.get(sent.size() - 2);
    assertEquals(V2NIMSignallingEventType.V2NIM_SIGNALLING_EVENT_TYPE_CONTROL, waiting.getEventType());
    assertEquals("carol", sent.get(sent.size() - 1).getInviteeAccountId());
    assertEquals("bob", waiting.getInviteeAccountId());
    assertTrue(waiting.getServerExtension().contains("invite_waiting"));

    // Inviting carol does not restart the 30 s unanswered timer: nothing ends at 29 s and the call
    // ends with reason 2 one second later.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
    assertTrue(ends.isEmpty());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(1, ends.size());
    assertEquals(2, ends.get(0).reasonCode);
    assertEquals(0, engine.getCallInfo().callStatus);
  }
}
