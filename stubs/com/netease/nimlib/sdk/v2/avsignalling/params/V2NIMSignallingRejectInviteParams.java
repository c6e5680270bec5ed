// Stand-in for the IM SDK's reject-invite parameters.
package com.netease.nimlib.sdk.v2.avsignalling.params;

public class V2NIMSignallingRejectInviteParams extends V2NIMSignallingRequestParams {
  private V2NIMSignallingRejectInviteParams(Builder builder) {
    super(builder);
  }

  public static class Builder extends V2NIMSignallingRequestParams.Builder<Builder> {
    public Builder(String channelId, String inviterAccountId, String requestId) {
      super(channelId, inviterAccountId, requestId);
    }

    public V2NIMSignallingRejectInviteParams build() {
      return new V2NIMSignallingRejectInviteParams(this);
    }
  }
}
