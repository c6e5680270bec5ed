// Stand-in for the group call's parameters and their builder.
package com.netease.yunxin.kit.call.group.param;

public class GroupCallParam {
  public final String[] callees;
  public final GroupPushParam pushParam;
  public final String callId;

  private GroupCallParam(String[] callees, GroupPushParam pushParam, String callId) {
    this.callees = callees;
    this.pushParam = pushParam;
    this.callId = callId;
  }

  public static class Builder {
    private String[] callees = new String[0];
    private GroupPushParam pushParam;
    private String callId;

    public Builder callees(String[] accIds) {
      callees = accIds;
      return this;
    }

    public Builder pushParam(GroupPushParam param) {
      pushParam = param;
      return this;
    }

    public Builder callId(String id) {
      callId = id;
      return this;
    }

    public GroupCallParam build() {
      return new GroupCallParam(callees, pushParam, callId);
    }
  }
}
