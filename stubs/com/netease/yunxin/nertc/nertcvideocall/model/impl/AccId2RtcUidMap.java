// Stand-in for the call kit's two-way map between IM accounts and RTC uids.
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import java.util.HashMap;
import java.util.Map;

public class AccId2RtcUidMap {
  private final Map<String, Long> accIdToUid = new HashMap<>();
  private final Map<Long, String> uidToAccId = new HashMap<>();

  public void record(String accId, long rtcUid) {
    if (accId == null) {
      return;
    }
    Long old = accIdToUid.put(accId, rtcUid);
    if (old != null) {
      uidToAccId.remove(old);
    }
    uidToAccId.put(rtcUid, accId);
  }

  /** 0 for an unknown account, or an IllegalStateException when exceptionForEmpty is set. */
  public long getRtcUid(String accId, boolean exceptionForEmpty) {
    Long uid = accIdToUid.get(accId);
    if (uid == null && exceptionForEmpty) {
      throw new IllegalStateException("no rtc uid for " + accId);
    }
    return uid == null ? 0L : uid;
  }

  /** null for an unknown uid, or an IllegalStateException when exceptionForEmpty is set. */
  public String getAccId(long rtcUid, boolean exceptionForEmpty) {
    String accId = uidToAccId.get(rtcUid);
    if (accId == null && exceptionForEmpty) {
      throw new IllegalStateException("no account for " + rtcUid);
    }
    return accId;
  }

  public void clear() {
    accIdToUid.clear();
    uidToAccId.clear();
  }

  public void updateForNew(AccId2RtcUidMap other) {
    accIdToUid.putAll(other.accIdToUid);
    uidToAccId.putAll(other.uidToAccId);
  }

  @Override
  public String toString() {
    return "AccId2RtcUidMap" + accIdToUid;
  }
}
