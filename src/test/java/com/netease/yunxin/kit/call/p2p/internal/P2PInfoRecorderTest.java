/*
 * Checks P2PInfoRecorder's bookkeeping under Robolectric. The first test covers how member join
 * times are stored, estimated and overwritten. The second builds a recorder holding users, an RTC
 * uid, a call id, the multi flag, a config timeout, an invite context with a running timer and a
 * dialog state. It clones that recorder, resets the source and advances the main looper. The
 * asserts then show what the clone keeps, what reset and destroy clear, and what they leave.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingMember;
import com.netease.yunxin.kit.call.common.NECountDownTimer;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P2PInfoRecorderTest {
  @Test
  public void joinTimesAreKeptInSeconds() {
    P2PInfoRecorder r = new P2PInfoRecorder();
    // The "a" value has 13 digits and "b" has 10, yet both read back as 1_700_000_000, so a
    // millisecond value is stored divided by 1000 and a seconds value is stored as given.
    r.recordMemberJoinTime("a", 1_700_000_000_000L);
    r.recordMemberJoinTime("b", 1_700_000_000L);
    // A later zero does not overwrite b's recorded time; the assert still expects 1_700_000_000.
    r.recordMemberJoinTime("b", 0L);
    // Marking b joined keeps its recorded time. Marking c, which has no recorded time, makes the
    // recorder supply an estimate.
    r.markMemberJoined("b");
    r.markMemberJoined("c");
    // The estimate must lie strictly between 1e9 and 1e10, which is a seconds-scale timestamp
    // rather than milliseconds.
    long estimate = r.getJoinedAt("c");
    // A recorded time that comes after the estimate replaces it, so c reads back 5.
    r.recordMemberJoinTime("c", 5L);

    assertEquals(1_700_000_000L, r.getJoinedAt("a"));
    assertEquals(1_700_000_000L, r.getJoinedAt("b"));
    assertTrue(estimate > 1_000_000_000L && estimate < 10_000_000_000L);
    assertEquals(5L, r.getJoinedAt("c"));
    // An id that was never recorded or marked reads as 0.
    assertEquals(0L, r.getJoinedAt("unknown"));
  }

  @Test
  public void resetClearsTheCallDestroyAlsoUserAndConfigCloneSharesContexts() {
    P2PInfoRecorder r = new P2PInfoRecorder();
    r.currentUser.accId = "alice";
    r.otherUser.accId = "bob";
    r.otherUser.isMuteAudio = true;
    r.callId = "call";
    r.hasEverMulti = true;
    r.configInfo.timeout = 5000L;
    r.batchUpdateRtcUid(Collections.singletonList(new V2NIMSignallingMember("bob", 7L, 0L)));
    boolean[] fired = new boolean[1];
    NECallInviteRequestContext context = new NECallInviteRequestContext("b", "r", "alice", "x", 1L, 1);
    context.timer = new NECountDownTimer();
    // The one-second timer would set fired[0] when it finishes. The looper is advanced two seconds
    // only after reset, so fired staying false and context.timer being null show that reset
    // stopped and dropped the timer.
    context.timer.start("r", 1000L, new NECountDownTimer.TimerNotify() {
      @Override
      public void onTick(String id, long millisUntilFinished) {}

      @Override
      public void onFinish() {
        fired[0] = true;
      }
    });
    r.multiInviteContexts.put("r", context);
    r.setCurrentState(r.getDialogState());

    // The clone is taken before reset. The asserts show it still holds the same state object, the
    // same context entry, uid 7 and call id "call" afterwards.
    P2PInfoRecorder clone = r.cloneNew();
    r.reset();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

    assertSame(r.getDialogState(), clone.getCurrentState());
    assertSame(context, clone.multiInviteContexts.get("r"));
    assertEquals(7L, clone.otherUserRtcUid());
    assertEquals("call", clone.getCallId());
    assertFalse(fired[0]);
    assertNull(context.timer);
    // Reset returns the state to status 0 and clears the peer account, the RTC uid map, the call
    // id and hasEverMulti. It keeps the current user, the peer's mute flag and configInfo.timeout.
    assertEquals(0, r.getCurrentState().getStatus());
    assertEquals("alice", r.currentUserAccId());
    assertNull(r.otherUserAccId());
    assertTrue(r.otherUser.isMuteAudio);
    assertEquals(0L, r.getRtcUid("bob", false));
    assertNull(r.getCallId());
    assertFalse(r.hasEverMulti);
    assertEquals(5000L, r.configInfo.timeout);

    // After lockCurrentState, destroy leaves status 1 in place. Destroy also clears the current
    // user and sets the timeout back to 30_000.
    r.lockCurrentState(r.getCallOutState());
    r.destroy();
    assertEquals(1, r.getCurrentState().getStatus());
    assertNull(r.currentUserAccId());
    assertEquals(30_000L, r.configInfo.timeout);
  }
}
