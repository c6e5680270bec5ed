/*
 * Robolectric tests for shareWithSystem. Each call sets a share type plus fields from a lambda.
 * The test then pops the activity the application started: a chooser with FLAG_ACTIVITY_NEW_TASK
 * that wraps the SEND or SEND_MULTIPLE intent actually sent. File shares are checked by opening
 * each URI through the content resolver and comparing its bytes with the source file. filterApp is
 * checked through the chooser's excluded components, and errors through the fail code and the
 * absence of any started activity.
 */
package uts.sdk.modules.ccShare;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uts.sdk.modules.Plugins.*;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import androidx.core.content.FileProvider;
import io.dcloud.uts.UTSArrayKt;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import uts.sdk.modules.FilesProvider;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private Application app;

  @Before public void setUp() throws Exception {
    host(null);
    app = RuntimeEnvironment.getApplication();
    // FileProvider caches each authority's paths statically, while every test gets a new data dir
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }

  /**
   * Writes three bytes led by fill, so files differ and a URI mapped to the wrong file fails the
   * byte check.
   */
  private String file(String name, int fill) throws Exception {
    File f = tmp.newFile(name);
    Files.write(f.toPath(), new byte[] {(byte) fill, 1, 2});
    return f.getPath();
  }

  private static Res share(String type, Consumer<ShareWithSystemOptionsJSONObject> set) {
    ShareWithSystemOptionsJSONObject o = new ShareWithSystemOptionsJSONObject();
    o.setType(type);
    set.accept(o);
    return call(o, IndexKt::shareWithSystemByJs);
  }

  /** The chooser the app started; returns the intent it wraps. */
  private Intent chooser() {
    // getNextStartedActivity removes the start it returns, so each share's chooser is read exactly
    // once.
    Intent chooser = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
  }

  private void assertShared(Intent sent, String path) throws Exception {
    Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    // A file given by plain path must be served through the app's own provider authority.
    assertEquals("com.netease.yunxin.nertc.ui.fileprovider", uri.getAuthority());
    assertSharedUri(uri, path);
  }

  private void assertSharedUri(Uri uri, String path) throws Exception {
    // Opening the URI through the resolver shows that it resolves and yields the file's exact
    // bytes.
    try (InputStream in = app.getContentResolver().openInputStream(uri)) {
      assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
    }
  }

  @Test public void shareText() {
    Res r = share("text", o -> {
      o.setSummary("hi");
      o.setHref("https://a.b/c");
    });
    assertEquals("shareWithSystem:ok", ((ShareWithSystemSuccess) r.ok).getErrMsg());
    assertSame(r.ok, r.done);
    Intent sent = chooser();
    assertEquals(asList(Intent.ACTION_SEND, "text/plain", "hi\nhttps://a.b/c"),
        asList(sent.getAction(), sent.getType(), sent.getStringExtra(Intent.EXTRA_TEXT)));
  }

  @Test public void shareFiles() throws Exception {
    String a = file("a.png", 10);
    String b = file("b.jpg", 20);
    assertNotNull(share("image", o -> {
      o.setImageUrl(a);
      // /missing.png is dropped rather than failing the share, so two URIs remain, a (from
      // imageUrl) and then b.
      o.setImagePaths(UTSArrayKt._uA(b, "/missing.png"));
    }).ok);
    Intent sent = chooser();
    assertEquals(asList(Intent.ACTION_SEND_MULTIPLE, "image/*"), asList(sent.getAction(), sent.getType()));
    assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    List<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
    assertEquals(2, uris.size());
    assertSharedUri(uris.get(0), a);
    assertSharedUri(uris.get(1), b);

    String v = file("v.mp4", 30);
    share("video", o -> o.setVideoPaths(UTSArrayKt._uA(v)));
    sent = chooser();
    // A single file gives ACTION_SEND with one EXTRA_STREAM URI.
    assertEquals(asList(Intent.ACTION_SEND, "video/*"), asList(sent.getAction(), sent.getType()));
    assertShared(sent, v);
    String s = file("s.mp3", 40);
    share("audio", o -> o.setAudioPaths(UTSArrayKt._uA(s)));
    sent = chooser();
    assertEquals("audio/*", sent.getType());
    assertShared(sent, s);
    Uri other = FilesProvider.uri(new File(file("d.pdf", 50)));
    share("file", o -> o.setFilePaths(UTSArrayKt._uA(other.toString())));
    sent = chooser();
    assertEquals(asList(Intent.ACTION_SEND, "*/*", other), asList(sent.getAction(), sent.getType(),
        sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));
  }

  /**
   * Returns the chooser's EXTRA_EXCLUDE_COMPONENTS, or null when the chooser carries none.
   */
  private Parcelable[] excluded(Object filterApp) {
    share("text", o -> {
      o.setSummary("hi");
      o.setFilterApp(filterApp);
    });
    Intent chooser = shadowOf(app).getNextStartedActivity();
    return chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS);
  }

  @Test public void filterApp() {
    // Registers a .Share activity for text/plain SEND in a.b, c.d and the app's own package, so
    // filterApp has resolvers to pick from.
    for (String pkg : asList("a.b", "c.d", app.getPackageName())) {
      ResolveInfo ri = new ResolveInfo();
      ri.activityInfo = new ActivityInfo();
      ri.activityInfo.packageName = pkg;
      ri.activityInfo.name = pkg + ".Share";
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
    }
    // Of the listed names, only a.b has a resolver, so only its activity is excluded. c.d is not
    // listed, so it stays.
    assertArrayEquals(new ComponentName[] {new ComponentName("a.b", "a.b.Share")}, excluded(UTSArrayKt._uA("a.b", "x.y")));
    String self = app.getPackageName();
    // true excludes the app's own share activity.
    assertArrayEquals(new ComponentName[] {new ComponentName(self, self + ".Share")}, excluded(true));
    // false, or a list naming no resolvable package, leaves the extra unset rather than making an
    // empty array.
    assertNull(excluded(false));
    assertNull(excluded(UTSArrayKt._uA("x.y")));
  }

  @Test public void errors() {
    Map<Number, String> table = IndexKt.getUniErrors();
    String subject = IndexKt.getUniErrorSubject();
    // An empty summary fails with 1310601.
    assertFail(share("text", o -> o.setSummary("")), 1310601, subject, table);
    // A non-http href such as ftp fails with 1310604.
    assertFail(share("text", o -> o.setHref("ftp://a.b")), 1310604, subject, table);
    // When every image path is missing, the share fails with 1310603, unlike the mixed case in
    // shareFiles.
    assertFail(share("image", o -> o.setImagePaths(UTSArrayKt._uA("/missing.png"))), 1310603, subject, table);
    // None of these failures started a chooser.
    assertNull(shadowOf(app).getNextStartedActivity());
  }
}
