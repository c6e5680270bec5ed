// Stand-in for the IM SDK's answer to a call: the room made for it and its RTC info.
package com.netease.nimlib.sdk.v2.avsignalling.model;

public class V2NIMSignallingCallResult {
  private final V2NIMSignallingRoomInfo roomInfo;
  private final V2NIMSignallingRtcInfo rtcInfo;

  public V2NIMSignallingCallResult(V2NIMSignallingRoomInfo roomInfo, V2NIMSignallingRtcInfo rtcInfo) {
    this.roomInfo = roomInfo;
    this.rtcInfo = rtcInfo;
  }

  public V2NIMSignallingRoomInfo getRoomInfo() {
    return roomInfo;
  }

  public V2NIMSignallingRtcInfo getRtcInfo() {
    return rtcInfo;
  }
}
