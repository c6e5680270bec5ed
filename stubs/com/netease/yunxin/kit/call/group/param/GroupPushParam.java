// Stand-in for the group call's push settings.
package com.netease.yunxin.kit.call.group.param;

public class GroupPushParam {
  public final int needPush;
  public final String pushContent;
  public final String pushPayload;
  public final String extra;

  public GroupPushParam(int needPush, String pushContent, String pushPayload, String extra) {
    this.needPush = needPush;
    this.pushContent = pushContent;
    this.pushPayload = pushPayload;
    this.extra = extra;
  }
}
