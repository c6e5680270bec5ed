// Stand-in for the call kit UI's one-to-one call parameters; carried to the call page as a Bundle extra.
package com.netease.yunxin.nertc.ui.base;

import android.os.Bundle;

import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig;

public class CallParam {
  public static final String EXTRA = "CALL_PARAM";

  public final String calledAccId;
  public final int callType;
  public final String rtcChannelName;
  public final NECallPushConfig pushConfig;

  private CallParam(
      String calledAccId, int callType, String rtcChannelName, NECallPushConfig pushConfig) {
    this.calledAccId = calledAccId;
    this.callType = callType;
    this.rtcChannelName = rtcChannelName;
    this.pushConfig = pushConfig;
  }

  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putString("calledAccId", calledAccId);
    bundle.putInt("callType", callType);
    bundle.putString("rtcChannelName", rtcChannelName);
    if (pushConfig != null) {
      bundle.putBoolean("needPush", pushConfig.needPush);
      bundle.putString("pushTitle", pushConfig.pushTitle);
      bundle.putString("pushContent", pushConfig.pushContent);
      bundle.putString("pushPayload", pushConfig.pushPayload);
      bundle.putBoolean("needBadge", pushConfig.needBadge);
    }
    return bundle;
  }

  /** The parameters of a bundle made by toBundle, or null for no bundle. */
  public static CallParam fromBundle(Bundle bundle) {
    if (bundle == null) {
      return null;
    }
    NECallPushConfig push =
        bundle.containsKey("needPush")
            ? new NECallPushConfig(
                bundle.getBoolean("needPush"),
                bundle.getString("pushTitle"),
                bundle.getString("pushContent"),
                bundle.getString("pushPayload"),
                bundle.getBoolean("needBadge"))
            : null;
    return new CallParam(
        bundle.getString("calledAccId"),
        bundle.getInt("callType"),
        bundle.getString("rtcChannelName"),
        push);
  }

  public static class Builder {
    private String calledAccId;
    private int callType;
    private String rtcChannelName;
    private NECallPushConfig pushConfig;

    public Builder calledAccId(String accId) {
      calledAccId = accId;
      return this;
    }

    public Builder callType(int type) {
      callType = type;
      return this;
    }

    public Builder rtcChannelName(String name) {
      rtcChannelName = name;
      return this;
    }

    public Builder pushConfig(NECallPushConfig config) {
      pushConfig = config;
      return this;
    }

    public CallParam build() {
      return new CallParam(calledAccId, callType, rtcChannelName, pushConfig);
    }
  }
}
