// Stand-in for the call kit's countdown timer: ticks each second and finishes once, on the main looper.
package com.netease.yunxin.kit.call.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class NECountDownTimer {
  private static final long TICK_MS = 1000L;

  public interface TimerNotify {
    void onTick(String id, long millisUntilFinished);

    void onFinish();
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private Runnable step;

  /** Starts counting down {@code millis}; a running countdown is dropped first. */
  public void start(String id, long millis, TimerNotify notify) {
    cancel();
    long end = SystemClock.uptimeMillis() + millis;
    step =
        new Runnable() {
          @Override
          public void run() {
            long left = end - SystemClock.uptimeMillis();
            if (left <= 0) {
              step = null;
              notify.onFinish();
              return;
            }
            notify.onTick(id, left);
            handler.postAtTime(this, Math.min(end, SystemClock.uptimeMillis() + TICK_MS));
          }
        };
    handler.postAtTime(step, Math.min(end, SystemClock.uptimeMillis() + TICK_MS));
  }

  public void cancel() {
    if (step != null) {
      handler.removeCallbacks(step);
      step = null;
    }
  }
}
