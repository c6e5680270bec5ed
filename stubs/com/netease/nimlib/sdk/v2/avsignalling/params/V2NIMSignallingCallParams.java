// Stand-in for the IM SDK's call parameters: callee, request id, room type, configs and extensions.
package com.netease.nimlib.sdk.v2.avsignalling.params;

import com.netease.nimlib.sdk.v2.avsignalling.config.V2NIMSignallingConfig;
import com.netease.nimlib.sdk.v2.avsignalling.config.V2NIMSignallingPushConfig;
import com.netease.nimlib.sdk.v2.avsignalling.config.V2NIMSignallingRtcConfig;
import com.netease.nimlib.sdk.v2.avsignalling.enums.V2NIMSignallingChannelType;

public class V2NIMSignallingCallParams {
  private final Builder b;

  private V2NIMSignallingCallParams(Builder builder) {
    this.b = builder;
  }

  public String getCalleeAccountId() {
    return b.calleeAccountId;
  }

  public String getRequestId() {
    return b.requestId;
  }

  public V2NIMSignallingChannelType getChannelType() {
    return b.channelType;
  }

  public V2NIMSignallingConfig getSignallingConfig() {
    return b.signallingConfig;
  }

  public V2NIMSignallingPushConfig getPushConfig() {
    return b.pushConfig;
  }

  public V2NIMSignallingRtcConfig getRtcConfig() {
    return b.rtcConfig;
  }

  public String getServerExtension() {
    return b.serverExtension;
  }

  public String getChannelExtension() {
    return b.channelExtension;
  }

  public static class Builder {
    private final String calleeAccountId;
    private final String requestId;
    private final V2NIMSignallingChannelType channelType;
    private V2NIMSignallingConfig signallingConfig;
    private V2NIMSignallingPushConfig pushConfig;
    private V2NIMSignallingRtcConfig rtcConfig;
    private String serverExtension;
    private String channelExtension;

    public Builder(
        String calleeAccountId, String requestId, V2NIMSignallingChannelType channelType) {
      this.calleeAccountId = calleeAccountId;
      this.requestId = requestId;
      this.channelType = channelType;
    }

    public Builder signallingConfig(V2NIMSignallingConfig signallingConfig) {
      this.signallingConfig = signallingConfig;
      return this;
    }

    public Builder pushConfig(V2NIMSignallingPushConfig pushConfig) {
      this.pushConfig = pushConfig;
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

    public Builder channelExtension(String channelExtension) {
      this.channelExtension = channelExtension;
      return this;
    }

    public V2NIMSignallingCallParams build() {
      return new V2NIMSignallingCallParams(this);
    }
  }
}
