// Stand-in for the IM SDK's accept-invite parameters.
package com.netease.nimlib.sdk.v2.avsignalling.params;

public class V2NIMSignallingAcceptInviteParams extends V2NIMSignallingRequestParams {
  private V2NIMSignallingAcceptInviteParams(Builder builder) {
    super(builder);
  }

  public static class Builder extends V2NIMSignallingRequestParams.Builder<Builder> {
    public Builder(String channelId, String inviterAccountId, String requestId) {
      super(channelId, inviterAccountId, requestId);
    }

    public V2NIMSignallingAcceptInviteParams build() {
      return new V2NIMSignallingAcceptInviteParams(this);
    }
  }
}
