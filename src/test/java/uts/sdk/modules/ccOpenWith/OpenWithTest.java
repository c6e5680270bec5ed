/*
 * Robolectric tests for openWith, which reports the files an intent hands to the host activity.
 * Each test starts the host with a VIEW, SEND or SEND_MULTIPLE intent whose files are
 * FilesProvider content URIs over a TemporaryFolder, then calls openWith with empty options. It
 * checks that each file was copied into the app cache dir under its own name, with its size and
 * the provider's MIME type. Two more cases are checked: a later intent sent to the running
 * activity, against the Res of the earlier call, and two files sharing a name, which must get
 * separate copies.
 */
package uts.sdk.modules.ccOpenWith;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static uts.sdk.modules.Plugins.*;

import android.content.Intent;
import android.net.Uri;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import uts.sdk.modules.FilesProvider;

@RunWith(RobolectricTestRunner.class)
public class OpenWithTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes the text as UTF-8 to a temp file and returns its content URI, so the module must read
   * the file through a provider, not a path.
   */
  private Uri file(String name, String text) throws Exception {
    File f = tmp.newFile(name);
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return FilesProvider.uri(f);
  }

  private static Res openWith() {
    // No option is set, so what openWith reports comes from the intent the host holds.
    return call(new OpenWithOptionsJSONObject(), IndexKt::openWithByJs);
  }

  /** The success handed over these files, each copied into the cache dir with its name, size and the provider's type. */
  private static void assertCopied(Res r, String... nameTypeText) throws Exception {
    OpenWithSuccess s = (OpenWithSuccess) r.ok;
    assertEquals("openWith:ok", s.getErrMsg());
    assertSame(r.ok, r.done);
    // The varargs hold triples of name, MIME type and content, so six strings mean two files.
    assertEquals(nameTypeText.length / 3, s.getFiles().size());
    for (int i = 0; i < nameTypeText.length; i += 3) {
      OpenWithFile f = s.getFiles().get(i / 3);
      File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), nameTypeText[i]);
      // Sizes are text lengths, which match byte counts only because the contents are ASCII: "y22"
      // is 3 bytes.
      assertEquals(asList(nameTypeText[i], copy.getAbsolutePath(), (long) nameTypeText[i + 2].length(), nameTypeText[i + 1]),
          asList(f.getName(), f.getPath(), f.getSize().longValue(), f.getType()));
      assertEquals(nameTypeText[i + 2], new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
    }
  }

  @Test public void openedWithView() throws Exception {
    host(new Intent(Intent.ACTION_VIEW, file("a.txt", "hello")));
    assertCopied(openWith(), "a.txt", "text/plain", "hello");
  }

  @Test public void sendThenLaterSendMultiple() throws Exception {
    // The controller is kept so that a second intent can be delivered to the same running
    // activity.
    ActivityController<?> c = host(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, file("p.png", "png")));
    Res r = openWith();
    assertCopied(r, "p.png", "image/png", "png");
    ArrayList<Uri> uris = new ArrayList<>(asList(file("x.txt", "x1"), file("y.txt", "y22")));
    // openWith is not called again. The check reuses r, so the earlier call's Res now holds the
    // two new files in place of p.png.
    c.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
    assertCopied(r, "x.txt", "text/plain", "x1", "y.txt", "text/plain", "y22");
  }

  @Test public void sameNamesInOneIntentKeepTheirOwnCopies() throws Exception {
    tmp.newFolder("a");
    tmp.newFolder("b");
    ArrayList<Uri> uris = new ArrayList<>(asList(file("a/x.txt", "first"), file("b/x.txt", "second")));
    host(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
    OpenWithSuccess s = (OpenWithSuccess) openWith().ok;
    // Both files are named x.txt. The second keeps that name, while its copy path differs from the
    // first.
    assertEquals("x.txt", s.getFiles().get(1).getName());
    // Reading each reported path gives different contents, so the second copy did not overwrite
    // the first.
    assertEquals("first", new String(Files.readAllBytes(new File(s.getFiles().get(0).getPath()).toPath()), "UTF-8"));
    assertEquals("second", new String(Files.readAllBytes(new File(s.getFiles().get(1).getPath()).toPath()), "UTF-8"));
  }
}
