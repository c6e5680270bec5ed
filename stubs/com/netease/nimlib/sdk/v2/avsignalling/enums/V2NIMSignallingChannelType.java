// Stand-in for the IM SDK's signalling room types (audio, video, custom) with their numbers.
package com.netease.nimlib.sdk.v2.avsignalling.enums;

public enum V2NIMSignallingChannelType {
  V2NIM_SIGNALLING_CHANNEL_TYPE_AUDIO(1),
  V2NIM_SIGNALLING_CHANNEL_TYPE_VIDEO(2),
  V2NIM_SIGNALLING_CHANNEL_TYPE_CUSTOM(3);

  private final int value;

  V2NIMSignallingChannelType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /** The type with this number, or null. */
  public static V2NIMSignallingChannelType typeOfValue(int value) {
    for (V2NIMSignallingChannelType type : values()) {
      if (type.value == value) {
        return type;
      }
    }
    return null;
  }
}
