/*
 * Exercises the single-to-group invite flow. SingleToGroupInviteManager keeps invite contexts by
 * request id, filters invitee lists, turns send results and reject codes into invite states and
 * reports changes to delegates. SingleToGroupEventHandler routes reject and cancel signalling
 * events to those contexts, and SingleToGroupControlInfo is the JSON control message. All tests
 * share a recorder set up as a call between alice and bob. The manager's delegate, sent callback
 * and timeout callback each append to lists that the tests assert on. Idling the Robolectric main
 * looper delivers posted callbacks and fires invite timeouts.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.v2.avsignalling.enums.V2NIMSignallingEventType;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent;
import com.netease.yunxin.kit.call.p2p.internal.SingleToGroupEventHandler.CancelHandleResult;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInviteStateInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.P2PCustomInfo;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SingleToGroupInviteManager, SingleToGroupEventHandler and SingleToGroupControlInfo. */
@RunWith(RobolectricTestRunner.class)
public class SingleToGroupTest {
  private final P2PInfoRecorder recorder = new P2PInfoRecorder();
  /**
   * Each element is one onCallInviteStateChanged delivery, so the list's size counts deliveries
   * and each inner list holds that delivery's infos in order.
   */
  private final List<List<NECallInviteStateInfo>> batches = new ArrayList<>();
  private final List<NECallInviteRequestContext> sent = new ArrayList<>();
  private final List<NECallInviteRequestContext> timedOut = new ArrayList<>();
  private SingleToGroupInviteManager manager;

  @Before
  @SuppressWarnings("unchecked")
  public void setUp() {
    recorder.currentUser.accId = "alice";
    recorder.otherUser.accId = "bob";
    recorder.callId = "call";
    NECallEngineDelegateMgr delegates = new NECallEngineDelegateMgr();
    // The dynamic proxy records only onCallInviteStateChanged; every other delegate call on it
    // returns null.
    delegates.addDelegate(
        (NECallEngineDelegate)
            Proxy.newProxyInstance(
                getClass().getClassLoader(),
                new Class<?>[] {NECallEngineDelegate.class},
                (proxy, method, args) -> {
                  if (method.getName().equals("onCallInviteStateChanged")) {
                    batches.add((List<NECallInviteStateInfo>) args[0]);
                  }
                  return null;
                }));
    // The third argument receives contexts whose invite was sent, and the fifth receives those
    // whose invite timed out.
    manager = new SingleToGroupInviteManager(recorder, delegates, sent::add, null, timedOut::add);
  }

  /**
   * Registers a context with inviter alice and the given starting state, so the manager's lookups
   * and filtering treat that invitee as pending.
   */
  private NECallInviteRequestContext pending(String requestId, String invitee, int state) {
    NECallInviteRequestContext context =
        new NECallInviteRequestContext("batch", requestId, "alice", invitee, 1L, state);
    manager.addContext(context);
    return context;
  }

  private static V2NIMSignallingEvent event(
      V2NIMSignallingEventType type, String requestId, String operator, String extension) {
    return new V2NIMSignallingEvent(type, "ch", operator, null, requestId, extension);
  }

  /**
   * The scene "p2p_to_group" plus a reason is the extension the handler reads to tell this flow's
   * events apart.
   */
  private static String inviteExtra(int reason) {
    return P2PCustomInfo.instance().scene("p2p_to_group").reason(reason).toJson();
  }

  @Test
  public void normalizeTrimsDedupesAndLeavesOutPartiesAlreadyThere() {
    // dave has already joined and erin has a pending invite, so both are filtered out along with
    // self (alice) and the peer (bob).
    recorder.joinedMemberAccIds.add("dave");
    pending("r1", "erin", 1);
    List<String> users = Arrays.asList(" carol ", null, "", "alice", "bob", "dave", "erin", "carol", "fay");

    // Traced: " carol " is trimmed, null and "" are dropped, alice, bob, dave and erin are
    // excluded, and the second carol is a duplicate. That leaves carol then fay, in first-seen
    // order.
    assertEquals(Arrays.asList("carol", "fay"), manager.normalizeInviteUsers(users));
    // Once the call has been multi-party, bob is no longer excluded as the one-to-one peer.
    recorder.hasEverMulti = true;
    assertEquals(Collections.singletonList("bob"), manager.normalizeInviteUsers(Arrays.asList("bob")));
    // Null input gives an empty list rather than null.
    assertTrue(manager.normalizeInviteUsers(null).isEmpty());
  }

  @Test
  public void rejectCodesMapToStates() {
    // Each pair maps a reject code to the expected state: 3 to 11, 5 and 21 to 6, and 9 to 7.
    int[][] codeToState = {{3, 11}, {5, 6}, {21, 6}, {9, 7}};
    for (int[] pair : codeToState) {
      NECallInviteRequestContext context = pending("r" + pair[0], "u" + pair[0], 1);
      assertTrue(manager.markRejected(context, pair[0]));
      assertEquals(pair[1], context.state);
    }
    // When the context's message is this unsupported text, code 3 maps to state 10 instead of 11.
    NECallInviteRequestContext unsupported = pending("ru", "uu", 2);
    unsupported.message = "single-to-group unsupported";
    assertTrue(manager.markRejected(unsupported, 3));
    assertEquals(10, unsupported.state);
    // A second reject on a context that is already closed returns false.
    assertFalse(manager.markRejected(unsupported, 3));
    // The code-3 context from the loop was given the message "invite busy".
    assertEquals("invite busy", manager.getContext("r3").message);
  }

  @Test
  public void sendResultsOfABatchGoOutTogetherAndWaitingInvitesTimeOut() {
    NECallInviteRequestContext ok = pending("r1", "carol", 0);
    NECallInviteRequestContext failed = pending("r2", "dave", 0);
    // Between begin and end for the same batch id, state changes are held back, so idling the
    // looper delivers nothing.
    manager.beginInviteStateBatch("batch");
    assertTrue(manager.markInviteSendResult(ok, true, 0, null));
    assertTrue(manager.markInviteSendResult(failed, false, 500, "down"));
    // A second send result for a context that already has one returns false.
    assertFalse(manager.markInviteSendResult(ok, false, 1, null));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(batches.isEmpty());

    // Ending the batch sends one delivery with both infos in order: the success as state 0 and the
    // failure as state 6 with reason 500. Only the success reaches the sent callback.
    manager.endInviteStateBatch("batch");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, batches.size());
    assertEquals(0, batches.get(0).get(0).state);
    assertEquals(6, batches.get(0).get(1).state);
    assertEquals(500, batches.get(0).get(1).reasonCode);
    assertEquals(Collections.singletonList(ok), sent);

    // After 30 seconds the sent invite's context is in state 8. A second delivery reports it with
    // state 4, and it is passed to the timed-out callback.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    assertEquals(8, ok.state);
    assertEquals(4, batches.get(1).get(0).state);
    assertEquals(Collections.singletonList(ok), timedOut);
  }

  @Test
  public void rejectWithAnUnknownRequestFallsBackToThePendingInvitee() {
    SingleToGroupEventHandler handler = new SingleToGroupEventHandler(recorder, manager);
    NECallInviteRequestContext carol = pending("r1", "carol", 1);
    NECallInviteRequestContext dave = pending("r2", "dave", 1);
    V2NIMSignallingEventType reject = V2NIMSignallingEventType.V2NIM_SIGNALLING_EVENT_TYPE_REJECT;
    String switchOff =
        P2PCustomInfo.instance().scene("p2p_to_group").reason(7).groupCallSwitchEnabled(false).toJson();

    // Request id "lost" matches no context, so the handler uses the operator carol's pending
    // invite and applies reason 3, which gives state 11.
    assertSame(carol, handler.handleReject(event(reject, "lost", "carol", inviteExtra(3))));
    assertEquals(11, carol.state);
    // With reason 7 and the group-call switch turned off in the extension, dave ends in state 10.
    assertSame(dave, handler.handleReject(event(reject, "r2", "dave", switchOff)));
    assertEquals(10, dave.state);
    // With no matching request, no pending invite for erin and no scene, the handler returns null.
    assertNull(handler.handleReject(event(reject, "lost", "erin", "{}")));
  }

  @Test
  public void cancelEndsOnlyTheInviteStillRingingHere() {
    // The handler reads accepting through its supplier. Once it is true, a matching cancel is
    // consumed without terminating.
    boolean[] accepting = new boolean[1];
    SingleToGroupEventHandler handler =
        new SingleToGroupEventHandler(recorder, manager, () -> accepting[0]);
    // Sets up this side as a callee that is ringing for multi-call invite r1.
    recorder.imInfo.multiCallInvite = true;
    recorder.imInfo.requestId = "r1";
    recorder.setCurrentState(recorder.getInvitedState());
    V2NIMSignallingEventType cancel = V2NIMSignallingEventType.V2NIM_SIGNALLING_EVENT_TYPE_CANCEL_INVITE;

    // An extension of "{}" carries no scene, so the cancel is left to the normal path.
    assertEquals(CancelHandleResult.NOT_HANDLED, handler.handleCancel(event(cancel, "r1", "bob", "{}")));
    // With the scene present and the ringing request id r1, the cancel ends this invite.
    assertEquals(
        CancelHandleResult.CONSUME_AND_TERMINATE,
        handler.handleCancel(event(cancel, "r1", "bob", inviteExtra(0))));
    // A cancel for r9, which is not the invite ringing here, is consumed but ends nothing.
    assertEquals(
        CancelHandleResult.CONSUME_ONLY, handler.handleCancel(event(cancel, "r9", "bob", inviteExtra(0))));
    accepting[0] = true;
    assertEquals(
        CancelHandleResult.CONSUME_ONLY, handler.handleCancel(event(cancel, "r1", "bob", inviteExtra(0))));
  }

  @Test
  public void controlInfoTravelsAsJsonAndChecksItsScene() {
    // The context has state 7, code 9 and a message, and closed() should carry these values.
    NECallInviteRequestContext context = pending("r1", "carol", 7);
    context.code = 9;
    context.message = "invite rejected";
    String waiting = SingleToGroupControlInfo.waiting(recorder, context).toJson();
    SingleToGroupControlInfo closed =
        SingleToGroupControlInfo.fromJson(SingleToGroupControlInfo.closed(recorder, context).toJson());
    SingleToGroupControlInfo back = SingleToGroupControlInfo.fromJson(waiting);

    assertTrue(waiting.contains("\"nertcCallScene\":\"p2p_to_group\""));
    assertTrue(back.isSingleToGroupControl());
    assertEquals("invite_waiting", back.controlType);
    assertEquals(1, back.state);
    // The waiting message carries state 1 even though the context is in state 7, plus a 30_000 ms
    // timeout. The closed message carries the context's own state 7 and its message.
    assertEquals(30_000L, back.inviteTimeoutMs);
    assertEquals("carol", back.inviteeAccId);
    assertEquals(7, closed.state);
    assertEquals("invite rejected", closed.message);
    // Changing either the scene or the control type makes isSingleToGroupControl false, and
    // unparsable text gives null.
    assertFalse(SingleToGroupControlInfo.fromJson(waiting.replace("p2p_to_group", "x")).isSingleToGroupControl());
    assertFalse(SingleToGroupControlInfo.fromJson(waiting.replace("invite_waiting", "x")).isSingleToGroupControl());
    assertNull(SingleToGroupControlInfo.fromJson("not json"));
  }
}
