// Stand-in for the call kit UI's entry: keeps its options, opens the configured one-to-one call page,
// runs a group call through the group-call stand-in and opens its page.
package com.netease.yunxin.nertc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.yunxin.kit.call.group.NEGroupCall;
import com.netease.yunxin.kit.call.group.param.GroupCallParam;
import com.netease.yunxin.kit.call.p2p.model.NECallType;
import com.netease.yunxin.nertc.ui.banner.IncomingCallBannerManager;
import com.netease.yunxin.nertc.ui.base.CallParam;
import com.netease.yunxin.nertc.ui.group.GroupCallActivity;

public final class CallKitUI {
  private static CallKitUIOptions options;

  private CallKitUI() {}

  /** Group calls need no preparation in this stand-in; the group call object is made on first use. */
  public static void preGroupConfig() {
    NEGroupCall.instance();
  }

  public static void init(Context context, CallKitUIOptions uiOptions) {
    options = uiOptions;
  }

  /** The options given to init, or null before init and after destroy. */
  public static CallKitUIOptions getOptions() {
    return options;
  }

  public static void destroy() {
    options = null;
    IncomingCallBannerManager.INSTANCE.setEnabled(false);
    NEGroupCall.instance().groupHangup();
  }

  public static void enableIncomingBanner(boolean enable) {
    IncomingCallBannerManager.INSTANCE.setEnabled(enable);
  }

  public static void startSingleCall(Context context, CallParam param) {
    Class<? extends Activity> page =
        param.callType == NECallType.VIDEO ? options.p2pVideoActivity : options.p2pAudioActivity;
    Intent intent = new Intent(context, page).putExtra(CallParam.EXTRA, param.toBundle());
    start(context, intent);
  }

  public static void startGroupCall(Context context, GroupCallParam param) {
    NEGroupCall.instance()
        .groupCall(param, NIMClient.getCurrentAccount(), options.currentUserRtcUId);
    start(context, new Intent(context, GroupCallActivity.class));
  }

  private static void start(Context context, Intent intent) {
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
}
