// Stand-in for the IM SDK's accept-and-join parameters: room, caller, request id, configs, extension.
package com.netease.nimlib.sdk.v2.avsignalling.params;

import com.netease.nimlib.sdk.v2.avsignalling.config.V2NIMSignallingConfig;
import com.netease.nimlib.sdk.v2.avsignalling.config.V2NIMSignallingRtcConfig;

public class V2NIMSignallingCallSetupParams {
  private final Builder b;

  private V2NIMSignallingCallSetupParams(Builder builder) {
    this.b = builder;
  }

  public static class Builder {
    private final String channelId;
    private final String callerAccountId;
    private final String requestId;
    private V2NIMSignallingConfig signallingConfig;
    private V2NIMSignallingRtcConfig rtcConfig;
    private String serverExtension;

    public Builder(String channelId, String callerAccountId, String requestId) {
      this.channelId = channelId;
      this.callerAccountId = callerAccountId;
      this.requestId = requestId;
    }

    public Builder signallingConfig(V2NIMSignallingConfig signallingConfig) {
      this.signallingConfig = signallingConfig;
      return this;
    }

    public Builder rtcConfig(V2NIMSignallingRtcConfig rtcConfig) {
      this.rtcConfig = rtcConfig;
      return this;
    }

    public Builder serverExtension(String serverExtension) {
      this.serverExtension = serverExtension;
      return this;
    }

    public V2NIMSignallingCallSetupParams build() {
      return new V2NIMSignallingCallSetupParams(this);
    }
  }
}
