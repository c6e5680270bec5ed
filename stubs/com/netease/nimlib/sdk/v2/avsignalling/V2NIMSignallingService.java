// Stand-in for the IM SDK's signalling service: a small local server for this one client. It keeps
// the rooms made for calls, their members and open invites, and tells every listener of each event.
package com.netease.nimlib.sdk.v2.avsignalling;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.avsignalling.enums.V2NIMSignallingEventType;
import com.netease.nimlib.sdk.v2.avsignalling.event.V2NIMSignallingListener;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingCallResult;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingMember;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingRoomInfo;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingRtcInfo;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingCallParams;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingCancelInviteParams;
import com.netease.nimlib.sdk.v2.avsignalling.params.V2NIMSignallingInviteParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps rooms in memory, keyed by channel id. call makes a room that holds the caller as its only
 * member and one open invite. invite, cancelInvite, closeRoom and sendControl first look the room
 * up and fail with ERROR_NOT_FOUND once it is gone. Each step calls success synchronously on the
 * calling thread, then hands one event to every registered listener, the sender's own listeners
 * included.
 */
public class V2NIMSignallingService {
  public static final int ERROR_NOT_LOGGED_IN = 401;
  public static final int ERROR_NOT_FOUND = 404;
  public static final int ERROR_BAD_PARAM = 414;

  private static final class Room {
    final V2NIMSignallingRoomInfo info;
    /** requestId -> invitee of the invites still open. */
    final Map<String, String> invites = new HashMap<>();

    Room(V2NIMSignallingRoomInfo info) {
      this.info = info;
    }
  }

  private final Map<String, Room> rooms = new HashMap<>();
  private final List<V2NIMSignallingListener> listeners = new CopyOnWriteArrayList<>();
  private long nextUid = 10_000L;

  public void addSignallingListener(V2NIMSignallingListener listener) {
    if (listener != null && !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeSignallingListener(V2NIMSignallingListener listener) {
    listeners.remove(listener);
  }

  /** Makes a room for the call, puts the caller in it, invites the callee. */
  public void call(
      V2NIMSignallingCallParams params,
      V2NIMSuccessCallback<V2NIMSignallingCallResult> success,
      V2NIMFailureCallback failure) {
    String caller = NIMClient.getCurrentAccount();
    if (caller == null) {
      fail(failure, ERROR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    if (params == null || isEmpty(params.getCalleeAccountId()) || isEmpty(params.getRequestId())) {
      fail(failure, ERROR_BAD_PARAM, "callee and request id needed");
      return;
    }
    long selfUid =
        params.getSignallingConfig() != null && params.getSignallingConfig().getSelfUid() > 0
            ? params.getSignallingConfig().getSelfUid()
            : nextUid++;
    V2NIMSignallingRoomInfo info =
        new V2NIMSignallingRoomInfo(
            UUID.randomUUID().toString(),
            null,
            params.getChannelType(),
            caller,
            params.getChannelExtension());
    info.getMembers().add(new V2NIMSignallingMember(caller, selfUid, System.currentTimeMillis()));
    Room room = new Room(info);
    rooms.put(info.getChannelId(), room);
    room.invites.put(params.getRequestId(), params.getCalleeAccountId());
    String rtcParams = params.getRtcConfig() == null ? null : params.getRtcConfig().getRtcParams();
    long ttl = params.getRtcConfig() == null ? 0L : params.getRtcConfig().getRtcTokenTtl();
    // The RTC token is a random UUID made here, not a token issued by a server.
    V2NIMSignallingRtcInfo rtcInfo =
        new V2NIMSignallingRtcInfo(UUID.randomUUID().toString(), ttl, rtcParams);
    if (success != null) {
      success.onSuccess(new V2NIMSignallingCallResult(info, rtcInfo));
    }
    // The event reaches only the listeners of this one client, the caller's own included; the real
    // service delivers an invite to the invitee's client over the network.
    raise(V2NIMSignallingEventType.V2NIM_SIGNALLING_EVENT_TYPE_INVITE, info.getChannelId(), caller,
        params.getCalleeAccountId(), params.getRequestId(), params.getServerExtension());
  }

  /** Invites one more account into an existing room. */
  public void invite(
      V2NIMSignallingInviteParams params,
      V2NIMSuccessCallback<Void> success,
      V2NIMFailureCallback failure) {
    Room room = openRoom(params.getChannelId(), failure);
    if (room == null) {
      return;
    }
    if (isEmpty(params.getInviteeAccountId()) || isEmpty(params.getRequestId())) {
      fail(failure, ERROR_BAD_PARAM, "invitee and request id needed");
      return;
    }
    room.invites.put(params.getRequestId(), params.getInviteeAccountId());
    done(success);
    raise(V2NIMSignallingEventType.V2NIM_SIGNALLING_EVENT_TYPE_INVITE, params.getChannelId(),
        NIMClient.getCurrentAccount(), params.getInviteeAccountId(), params.getRequestId(),
        params.getServerExtension());
  }

  /** Withdraws an open invite. */
  public void cancelInvite(
      V2NIMSignallingCancelInviteParams params,
      V2NIMSuccessCallback<Void> success,
      V2NIMFailureCallback failure) {
    if (takeInvite(params.getChannelId(), params.getRequestId(), failure)) {
      done(success);
      raise(V2NIMSignallingEventType.V2NIM_SIGNALLING_EVENT_TYPE_CANCEL_INVITE,
          params.getChannelId(), NIMClient.getCurrentAccount(), params.getInviteeAccountId(),
          params.getRequestId(), params.getServerExtension());
    }
  }

  /** Closes a room: its members and invites are gone. */
  public void closeRoom(
      String channelId,
      boolean offlineEnabled,
      String serverExtension,
      V2NIMSuccessCallback<Void> success,
      V2NIMFailureCallback failure) {
    if (openRoom(channelId, failure) == null) {
      return;
    }
    rooms.remove(channelId);
    done(success);
    raise(V2NIMSignallingEventType.V2NIM_SIGNALLING_EVENT_TYPE_CLOSE, channelId,
        NIMClient.getCurrentAccount(), null, null, serverExtension);
  }

  /** Sends a control message to one account of a room. */
  public void sendControl(
      String channelId,
      String receiverAccountId,
      String serverExtension,
      V2NIMSuccessCallback<Void> success,
      V2NIMFailureCallback failure) {
    if (openRoom(channelId, failure) == null) {
      return;
    }
    done(success);
    raise(V2NIMSignallingEventType.V2NIM_SIGNALLING_EVENT_TYPE_CONTROL, channelId,
        NIMClient.getCurrentAccount(), receiverAccountId, null, serverExtension);
  }

  /** The room, or null after telling {@code failure} it does not exist. */
  private Room openRoom(String channelId, V2NIMFailureCallback failure) {
    Room room = channelId == null ? null : rooms.get(channelId);
    if (room == null) {
      fail(failure, ERROR_NOT_FOUND, "room not found");
    }
    return room;
  }

  private boolean takeInvite(String channelId, String requestId, V2NIMFailureCallback failure) {
    Room room = openRoom(channelId, failure);
    if (room == null) {
      return false;
    }
    if (room.invites.remove(requestId) == null) {
      fail(failure, ERROR_NOT_FOUND, "invite not found");
      return false;
    }
    return true;
  }

  private void raise(
      V2NIMSignallingEventType type,
      String channelId,
      String operator,
      String invitee,
      String requestId,
      String serverExtension) {
    V2NIMSignallingEvent event =
        new V2NIMSignallingEvent(type, channelId, operator, invitee, requestId, serverExtension);
    for (V2NIMSignallingListener listener : listeners) {
      listener.onOnlineEvent(event);
    }
  }

  private static void done(V2NIMSuccessCallback<Void> success) {
    if (success != null) {
      success.onSuccess(null);
    }
  }

  private static void fail(V2NIMFailureCallback failure, int code, String desc) {
    if (failure != null) {
      failure.onFailure(new V2NIMError(code, desc));
    }
  }

  private static boolean isEmpty(String text) {
    return text == null || text.isEmpty();
  }
}
