package com.netease.yunxin.kit.call.dcloud;

/**
 * Tells the host app's own pages from the call pages: when one of these resumes during a call, the
 * call page is brought back over it.
 */
public final class DCloudActivityMatcher {
  /** The host activities, the same ones bringUniAppActivityToFront starts. */
  private static final String[] HOST_ACTIVITIES = {
    "io.dcloud.PandoraEntryActivity", "io.dcloud.PandoraEntry"
  };

  private DCloudActivityMatcher() {}

  public static boolean shouldRestoreCallActivity(String activityClassName) {
    for (String host : HOST_ACTIVITIES) {
      if (host.equals(activityClassName)) {
        return true;
      }
    }
    return false;
  }
}
