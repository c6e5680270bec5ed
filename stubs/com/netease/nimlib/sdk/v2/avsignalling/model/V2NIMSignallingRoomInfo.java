// Stand-in for the IM SDK's signalling room: id, name, type, creator, extension and members.
package com.netease.nimlib.sdk.v2.avsignalling.model;

import com.netease.nimlib.sdk.v2.avsignalling.enums.V2NIMSignallingChannelType;

import java.util.ArrayList;
import java.util.List;

public class V2NIMSignallingRoomInfo {
  private final String channelId;
  private final String channelName;
  private final V2NIMSignallingChannelType channelType;
  private final String creatorAccountId;
  private final String channelExtension;
  private final List<V2NIMSignallingMember> members = new ArrayList<>();

  public V2NIMSignallingRoomInfo(
      String channelId,
      String channelName,
      V2NIMSignallingChannelType channelType,
      String creatorAccountId,
      String channelExtension) {
    this.channelId = channelId;
    this.channelName = channelName;
    this.channelType = channelType;
    this.creatorAccountId = creatorAccountId;
    this.channelExtension = channelExtension;
  }

  public String getChannelId() {
    return channelId;
  }

  public String getChannelName() {
    return channelName;
  }

  public V2NIMSignallingChannelType getChannelType() {
    return channelType;
  }

  public String getCreatorAccountId() {
    return creatorAccountId;
  }

  public String getChannelExtension() {
    return channelExtension;
  }

  /** The live member list of the room. */
  public List<V2NIMSignallingMember> getMembers() {
    return members;
  }
}
