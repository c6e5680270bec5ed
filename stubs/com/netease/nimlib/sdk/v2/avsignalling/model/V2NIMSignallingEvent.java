// Stand-in for the IM SDK's signalling room event: kind, room, operator, request and extension.
package com.netease.nimlib.sdk.v2.avsignalling.model;

import com.netease.nimlib.sdk.v2.avsignalling.enums.V2NIMSignallingEventType;

public class V2NIMSignallingEvent {
  private final V2NIMSignallingEventType eventType;
  private final String channelId;
  private final String operatorAccountId;
  private final String inviteeAccountId;
  private final String requestId;
  private final String serverExtension;

  public V2NIMSignallingEvent(
      V2NIMSignallingEventType eventType,
      String channelId,
      String operatorAccountId,
      String inviteeAccountId,
      String requestId,
      String serverExtension) {
    this.eventType = eventType;
    this.channelId = channelId;
    this.operatorAccountId = operatorAccountId;
    this.inviteeAccountId = inviteeAccountId;
    this.requestId = requestId;
    this.serverExtension = serverExtension;
  }

  public V2NIMSignallingEventType getEventType() {
    return eventType;
  }

  public String getChannelId() {
    return channelId;
  }

  public String getOperatorAccountId() {
    return operatorAccountId;
  }

  public String getInviteeAccountId() {
    return inviteeAccountId;
  }

  public String getRequestId() {
    return requestId;
  }

  public String getServerExtension() {
    return serverExtension;
  }
}
