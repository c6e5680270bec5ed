// Stand-in for the call kit UI's incoming-call banner manager: the banner flag, and overlay permission
// as Android reports it.
package com.netease.yunxin.nertc.ui.banner;

import android.content.Context;
import android.provider.Settings;

public final class IncomingCallBannerManager {
  public static final IncomingCallBannerManager INSTANCE = new IncomingCallBannerManager();

  private boolean enabled;

  private IncomingCallBannerManager() {}

  public boolean hasOverlayPermission(Context context) {
    return Settings.canDrawOverlays(context);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
