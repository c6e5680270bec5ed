// Stand-in for the call kit UI's user-info hook: the name a page shows for an account.
package com.netease.yunxin.nertc.ui.base;

public interface UserInfoHelper {
  String getNickname(String accId);
}
