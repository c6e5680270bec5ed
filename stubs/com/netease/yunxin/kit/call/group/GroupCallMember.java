// Stand-in for one member of a group call.
package com.netease.yunxin.kit.call.group;

public class GroupCallMember {
  public final String accId;

  public GroupCallMember(String accId) {
    this.accId = accId;
  }
}
