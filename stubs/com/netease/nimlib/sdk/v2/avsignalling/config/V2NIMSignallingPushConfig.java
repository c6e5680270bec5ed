// Stand-in for the IM SDK's push settings of a signalling invite.
package com.netease.nimlib.sdk.v2.avsignalling.config;

/**
 * Holds the four push values as given, with no checks.
 */
public class V2NIMSignallingPushConfig {
  private final boolean pushEnabled;
  private final String pushTitle;
  private final String pushContent;
  private final String pushPayload;

  public V2NIMSignallingPushConfig(
      boolean pushEnabled, String pushTitle, String pushContent, String pushPayload) {
    this.pushEnabled = pushEnabled;
    this.pushTitle = pushTitle;
    this.pushContent = pushContent;
    this.pushPayload = pushPayload;
  }

  public boolean isPushEnabled() {
    return pushEnabled;
  }

  public String getPushTitle() {
    return pushTitle;
  }

  public String getPushContent() {
    return pushContent;
  }

  public String getPushPayload() {
    return pushPayload;
  }
}
