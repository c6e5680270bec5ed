/*
 * Checks how TypeConvertor turns a P2PInfoRecorder into signalling parameter objects and into
 * NECallInfo. call() builds a recorder for alice and bob with call id "y", a request id, channel
 * id "ch" and RTC channel "c1". Each test changes one field, then either parses the extension JSON
 * that is produced or checks that a missing field makes the builder return null.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.netease.yunxin.kit.call.p2p.model.NECallInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypeConvertorTest {
  private static P2PInfoRecorder call() {
    P2PInfoRecorder r = new P2PInfoRecorder();
    r.currentUser.accId = "alice";
    r.otherUser.accId = "bob";
    r.callId = "y";
    r.imInfo.requestId = "req";
    r.imInfo.channelId = "ch";
    r.rtcInfo.channelName = "c1";
    return r;
  }

  @Test
  public void channelExtensionMergesGlobalExtraUnderTheServerExtension() throws Exception {
    P2PInfoRecorder r = call();
    // The keys of globalExtraCopy are merged into the channel extension. The recorder's callId "y"
    // wins over the "x" given there, and rtcChannelName is added.
    r.imInfo.globalExtraCopy = "{\"a\":1,\"callId\":\"x\"}";
    JSONObject merged = new JSONObject(TypeConvertor.toCallExParam(0L, r, null).getChannelExtension());
    // Text that is not JSON is kept whole under global_extra.
    r.imInfo.globalExtraCopy = "plain";
    JSONObject kept = new JSONObject(TypeConvertor.toCallExParam(0L, r, null).getChannelExtension());

    assertEquals(1, merged.getInt("a"));
    assertEquals("y", merged.getString("callId"));
    assertEquals("c1", merged.getString("rtcChannelName"));
    assertEquals("plain", kept.getString("global_extra"));
    assertEquals("y", kept.getString("callId"));
  }

  @Test
  public void closeExtensionGetsTheRtcChannelName() throws Exception {
    P2PInfoRecorder r = call();
    // Plain text is wrapped under _attachment. A JSON object keeps its keys but has rtcChannelName
    // overwritten with c1. Null yields an object holding only rtcChannelName, which is the length
    // of 1 checked below.
    JSONObject text = new JSONObject(TypeConvertor.toCloseParam(r, "hi").extension);
    JSONObject object =
        new JSONObject(TypeConvertor.toCloseParam(r, "{\"k\":1,\"rtcChannelName\":\"old\"}").extension);
    JSONObject empty = new JSONObject(TypeConvertor.toCloseParam(r, null).extension);
    // This change happens after the three parameters above were built, so it only affects the
    // final call. With an empty channel name, the "[x]" extension comes back unchanged.
    r.rtcInfo.channelName = "";

    assertEquals("hi", text.getString("_attachment"));
    assertEquals("c1", text.getString("rtcChannelName"));
    assertEquals(1, object.getInt("k"));
    assertEquals("c1", object.getString("rtcChannelName"));
    assertEquals(1, empty.length());
    assertEquals("[x]", TypeConvertor.toCloseParam(r, "[x]").extension);
  }

  @Test
  public void acceptExtensionCarriesTheVersionButNoOffset() throws Exception {
    // The server extension from toInviteParamBuilder must include version 4.8.6 and must not
    // include channelOffset.
    JSONObject extra =
        new JSONObject(TypeConvertor.toInviteParamBuilder(call()).getServerExtension());

    assertEquals("4.8.6", extra.getString("version"));
    assertFalse(extra.has("channelOffset"));
  }

  @Test
  public void callInfoRolesFollowIsCaller() {
    P2PInfoRecorder r = call();
    // The invited state appears as callStatus 2 in NECallInfo.
    r.setCurrentState(r.getInvitedState());
    NECallInfo callee = TypeConvertor.toNECallInfo(r);
    // Flipping isCaller swaps which of alice and bob is reported as caller and as callee.
    r.isCaller = true;
    NECallInfo caller = TypeConvertor.toNECallInfo(r);

    assertEquals("bob", callee.callerInfo.accId);
    assertEquals("alice", callee.calleeInfo.accId);
    assertEquals("alice", caller.callerInfo.accId);
    assertEquals("bob", caller.calleeInfo.accId);
    assertEquals(2, caller.callStatus);
    assertEquals("ch", caller.signalInfo.channelId);
  }

  @Test
  public void missingFieldsGiveNullOrAnIdlePlaceholder() {
    P2PInfoRecorder noRequest = call();
    noRequest.imInfo.requestId = null;
    P2PInfoRecorder noRoom = call();
    noRoom.imInfo.channelId = null;
    P2PInfoRecorder noPeer = call();
    noPeer.otherUser.accId = "";
    P2PInfoRecorder noRtc = call();
    noRtc.rtcInfo.channelName = null;

    // Each builder returns null when the field it needs is missing. That field is the request id
    // or RTC channel for the call parameters, the channel id for close and join, the peer account
    // for cancel, and the RTC channel for join-and-accept.
    assertNull(TypeConvertor.toCallExParam(0L, null, null));
    assertNull(TypeConvertor.toCallExParam(0L, noRequest, null));
    assertNull(TypeConvertor.toCallExParam(0L, noRtc, null));
    assertNull(TypeConvertor.toCloseParam(noRoom, null));
    assertNull(TypeConvertor.toCancelParamBuilder(noPeer, 1, "t"));
    assertNull(TypeConvertor.toJoinParam(noRoom));
    assertNull(TypeConvertor.toJoinAndAcceptParam(0L, noRtc));
    // A recorder still in its initial state gives status 0 with a null callId and caller account,
    // even though the call id and accounts are set.
    NECallInfo idle = TypeConvertor.toNECallInfo(call());
    assertEquals(0, idle.callStatus);
    assertNull(idle.callId);
    assertNull(idle.callerInfo.accId);
  }
}
