// Stand-in for the IM SDK's invite parameters.
package com.netease.nimlib.sdk.v2.avsignalling.params;

public class V2NIMSignallingInviteParams extends V2NIMSignallingRequestParams {
  private V2NIMSignallingInviteParams(Builder builder) {
    super(builder);
  }

  public String getInviteeAccountId() {
    return accountId;
  }

  public static class Builder extends V2NIMSignallingRequestParams.Builder<Builder> {
    public Builder(String channelId, String inviteeAccountId, String requestId) {
      super(channelId, inviteeAccountId, requestId);
    }

    public V2NIMSignallingInviteParams build() {
      return new V2NIMSignallingInviteParams(this);
    }
  }
}
