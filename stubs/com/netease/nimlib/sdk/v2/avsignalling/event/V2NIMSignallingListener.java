// Stand-in for the IM SDK's signalling listener: gets each room event.
package com.netease.nimlib.sdk.v2.avsignalling.event;

import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent;

public interface V2NIMSignallingListener {
  void onOnlineEvent(V2NIMSignallingEvent event);
}
