// Stand-in for the call kit UI's options and their builder: keeps what the builder is given.
package com.netease.yunxin.nertc.ui;

import android.app.Activity;
import android.content.Context;

import com.netease.yunxin.kit.call.NEResultObserver;
import com.netease.yunxin.nertc.ui.base.UserInfoHelper;
import com.netease.yunxin.nertc.ui.service.DefaultIncomingCallEx;

import java.util.List;

public class CallKitUIOptions {
  /** Picks accounts to invite into a call; the picked ones (or null) go to the observer. */
  public interface ContactSelector {
    Object select(
        Context context, String groupId, List<String> members, NEResultObserver<List<String>> observer);
  }

  public long currentUserRtcUId;
  public String rtcAppKey;
  public boolean audio2VideoConfirm;
  public boolean video2AudioConfirm;
  public boolean enableGroup;
  public boolean enableInviteOthersWhenGroupCalling;
  public ContactSelector contactSelector;
  public DefaultIncomingCallEx incomingCallEx;
  public Class<? extends Activity> p2pVideoActivity;
  public Class<? extends Activity> p2pAudioActivity;
  public UserInfoHelper userInfoHelper;
  public NECallUILanguage language = NECallUILanguage.AUTO;
  public String channel;
  public String framework;

  public static class Builder {
    private final CallKitUIOptions options = new CallKitUIOptions();

    public Builder currentUserRtcUId(long uid) {
      options.currentUserRtcUId = uid;
      return this;
    }

    public Builder rtcAppKey(String appKey) {
      options.rtcAppKey = appKey;
      return this;
    }

    public Builder audio2VideoConfirm(boolean confirm) {
      options.audio2VideoConfirm = confirm;
      return this;
    }

    public Builder video2AudioConfirm(boolean confirm) {
      options.video2AudioConfirm = confirm;
      return this;
    }

    public Builder enableGroup(boolean enable) {
      options.enableGroup = enable;
      return this;
    }

    public Builder enableInviteOthersWhenGroupCalling(boolean enable) {
      options.enableInviteOthersWhenGroupCalling = enable;
      return this;
    }

    public Builder contactSelector(ContactSelector selector) {
      options.contactSelector = selector;
      return this;
    }

    public Builder incomingCallEx(DefaultIncomingCallEx incomingCallEx) {
      options.incomingCallEx = incomingCallEx;
      return this;
    }

    public Builder p2pVideoActivity(Class<? extends Activity> activity) {
      options.p2pVideoActivity = activity;
      return this;
    }

    public Builder p2pAudioActivity(Class<? extends Activity> activity) {
      options.p2pAudioActivity = activity;
      return this;
    }

    public Builder userInfoHelper(UserInfoHelper helper) {
      options.userInfoHelper = helper;
      return this;
    }

    public Builder language(NECallUILanguage language) {
      options.language = language;
      return this;
    }

    public Builder channel(String channel) {
      options.channel = channel;
      return this;
    }

    public Builder framework(String framework) {
      options.framework = framework;
      return this;
    }

    public CallKitUIOptions build() {
      return options;
    }
  }
}
