// Stand-in for what the IM SDK's invite, cancel, accept and reject parameters share: room, the other
// account, request id, offline flag, extension.
package com.netease.nimlib.sdk.v2.avsignalling.params;

public abstract class V2NIMSignallingRequestParams {
  private final String channelId;
  final String accountId;
  private final String requestId;
  private final boolean offlineEnabled;
  private final String serverExtension;

  V2NIMSignallingRequestParams(Builder<?> builder) {
    this.channelId = builder.channelId;
    this.accountId = builder.accountId;
    this.requestId = builder.requestId;
    this.offlineEnabled = builder.offlineEnabled;
    this.serverExtension = builder.serverExtension;
  }

  public String getChannelId() {
    return channelId;
  }

  public String getRequestId() {
    return requestId;
  }

  public boolean isOfflineEnabled() {
    return offlineEnabled;
  }

  public String getServerExtension() {
    return serverExtension;
  }

  @SuppressWarnings("unchecked")
  public abstract static class Builder<B extends Builder<B>> {
    private final String channelId;
    private final String accountId;
    private final String requestId;
    private boolean offlineEnabled = true;
    private String serverExtension;

    Builder(String channelId, String accountId, String requestId) {
      this.channelId = channelId;
      this.accountId = accountId;
      this.requestId = requestId;
    }

    public B offlineEnabled(boolean offlineEnabled) {
      this.offlineEnabled = offlineEnabled;
      return (B) this;
    }

    public B serverExtension(String serverExtension) {
      this.serverExtension = serverExtension;
      return (B) this;
    }
  }
}
