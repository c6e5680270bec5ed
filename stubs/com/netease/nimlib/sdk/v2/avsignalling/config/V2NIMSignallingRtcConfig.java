// Stand-in for the IM SDK's RTC settings sent with a call: RTC channel name, token lifetime, params.
package com.netease.nimlib.sdk.v2.avsignalling.config;

public class V2NIMSignallingRtcConfig {
  private String rtcChannelName;
  private long rtcTokenTtl;
  private String rtcParams;

  public String getRtcChannelName() {
    return rtcChannelName;
  }

  public void setRtcChannelName(String rtcChannelName) {
    this.rtcChannelName = rtcChannelName;
  }

  public long getRtcTokenTtl() {
    return rtcTokenTtl;
  }

  public void setRtcTokenTtl(long rtcTokenTtl) {
    this.rtcTokenTtl = rtcTokenTtl;
  }

  public String getRtcParams() {
    return rtcParams;
  }

  public void setRtcParams(String rtcParams) {
    this.rtcParams = rtcParams;
  }
}
