package com.netease.yunxin.kit.call.dcloud;

import com.netease.yunxin.nertc.ui.base.UserInfoHelper;

/**
 * The name the call pages show for an account. The plug-in holds no user directory, so it is the
 * account itself.
 */
public class CustomUserInfoHelper implements UserInfoHelper {
  @Override
  public String getNickname(String accId) {
    return accId;
  }
}
