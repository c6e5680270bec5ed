package uts.sdk.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import io.dcloud.PandoraEntryActivity;
import io.dcloud.uniapp.UniError;
import io.dcloud.uts.UTSCallback;
import java.util.Map;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Runs plug-in entries as the host does and records what they answer. */
public final class Plugins {
  /** What a call handed to success, fail and complete. */
  public static final class Res {
    public Object ok;
    public UniError err;
    public Object done;
  }

  /** Creates the host activity as the app does (opened with intent, or none) and registers the provider. */
  public static ActivityController<PandoraEntryActivity> host(Intent intent) {
    ActivityController<PandoraEntryActivity> c =
        Robolectric.buildActivity(PandoraEntryActivity.class, intent).setup();
    Robolectric.setupContentProvider(FilesProvider.class, "test.files");
    return c;
  }

  private static UTSCallback cb(Consumer<Object> sink) {
    return new UTSCallback() {
      @Override public Object invoke(Object... args) {
        sink.accept(args[0]);
        return null;
      }
    };
  }

  /** Sets the options' success/fail/complete, runs the ByJs entry and returns what came back. */
  public static <T> Res call(T options, Consumer<T> entry) {
    Res r = new Res();
    try {
      options.getClass().getMethod("setSuccess", UTSCallback.class).invoke(options, cb(o -> r.ok = o));
      options.getClass().getMethod("setFail", UTSCallback.class).invoke(options, cb(o -> r.err = (UniError) o));
      options.getClass().getMethod("setComplete", UTSCallback.class).invoke(options, cb(o -> r.done = o));
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    entry.accept(options);
    return r;
  }

  /** Asserts a failure: code, subject, message from the module's table, and complete got the same object. */
  public static void assertFail(Res r, int code, String subject, Map<Number, String> table) {
    assertEquals(code, r.err.getErrCode().intValue());
    assertEquals(subject, r.err.getErrSubject());
    assertEquals(table.containsKey(code) ? table.get(code) : "", r.err.getErrMsg());
    assertSame(r.err, r.done);
  }

  /** Runs main-looper tasks until complete was called (results posted from worker threads). */
  public static void await(Res r) throws InterruptedException {
    for (int i = 0; i < 400 && r.done == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (r.done == null) Thread.sleep(5);
    }
  }
}
