/*
 * Tests the chooseFile plug-in entry on a real PandoraEntryActivity host. Each test writes files
 * of a given size into a temporary folder, exposes them through FilesProvider and calls
 * chooseFileByJs through Plugins.call. It then answers the picker the host started for result and
 * waits for complete. The checks cover the picker intent built from count and extensions, the file
 * info returned, and the error codes for cancel, too many files, too large, wrong type and a
 * second call made while a picker is open.
 */
package uts.sdk.modules.ccChooseFile;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uts.sdk.modules.Plugins.*;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import io.dcloud.PandoraEntryActivity;
import io.dcloud.uts.UTSArrayKt;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import uts.sdk.modules.FilesProvider;

@RunWith(RobolectricTestRunner.class)
public class ChooseFileTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private PandoraEntryActivity activity;

  @Before public void setUp() {
    // host also registers FilesProvider, so the content URIs made by file() can be opened and
    // queried.
    activity = host(null).get();
  }

  private Uri file(String name, int size) throws Exception {
    File f = tmp.newFile(name);
    // The file holds size zero bytes; only its length and name matter to the entry.
    Files.write(f.toPath(), new byte[size]);
    return FilesProvider.uri(f);
  }

  /**
   * A single URI is returned as intent data, and several are returned as ClipData, covering both
   * result shapes the entry must read.
   */
  private static Intent picked(Uri first, Uri... more) {
    if (more.length == 0) return new Intent().setData(first);
    ClipData clip = ClipData.newRawUri("", first);
    for (Uri u : more) clip.addItem(new ClipData.Item(u));
    Intent data = new Intent();
    data.setClipData(clip);
    return data;
  }

  private static Res choose(Number count, Number maxSize, Object extensions) {
    ChooseFileOptionsJSONObject o = new ChooseFileOptionsJSONObject();
    o.setCount(count);
    o.setMaxSize(maxSize);
    o.setExtensions(extensions);
    return call(o, IndexKt::chooseFileByJs);
  }

  /** Answers the picker the host activity started; returns the picker intent once r completed. */
  private Intent answer(Res r, int resultCode, Intent data) throws Exception {
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // The entry must start the picker with request code 7408; otherwise the result would not reach
    // it.
    assertEquals(7408, started.requestCode);
    shadowOf(activity).receiveResult(started.intent, resultCode, data);
    // The result may finish off the main thread, so await keeps idling the main looper until
    // complete has a value.
    await(r);
    return started.intent;
  }

  private static void fail(Res r, int code) {
    assertFail(r, code, IndexKt.getUniErrorSubject(), IndexKt.getUniErrors());
  }

  @Test public void chooseOne() throws Exception {
    Uri png = file("a.png", 3);
    Res r = choose(1, null, ".png");
    Intent picker = answer(r, RESULT_OK, picked(png));
    // A single ".png" extension gives ACTION_OPEN_DOCUMENT with type image/png, and count 1 adds
    // no multiple-selection extra.
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
    assertEquals("image/png", picker.getType());
    assertFalse(picker.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
    ChooseFileSuccess s = (ChooseFileSuccess) r.ok;
    assertEquals("chooseFile:ok", s.getErrMsg());
    ChooseFileInfo f = s.getFiles().get(0);
    // The path is the content URI string, the size of 3 comes from the provider's SIZE column, and
    // the type comes from getType.
    assertEquals(asList("a.png", png.toString(), 3L, "image/png"), asList(f.getName(), f.getPath(), f.getSize(), f.getType()));
    assertSame(r.ok, r.done);
  }

  @Test public void chooseSeveral() throws Exception {
    Res r = choose(3, null, UTSArrayKt._uA("image", ".txt"));
    Intent picker = answer(r, RESULT_OK, picked(file("a.png", 1), file("b.txt", 2)));
    assertEquals("*/*", picker.getType());
    assertArrayEquals(new String[] {"image/*", "text/plain"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    ChooseFileSuccess s = (ChooseFileSuccess) r.ok;
    assertEquals(2, s.getFiles().size());
    assertEquals(asList("b.txt", 2L, "text/plain"),
        asList(s.getFiles().get(1).getName(), s.getFiles().get(1).getSize(), s.getFiles().get(1).getType()));
  }

  @Test public void errors() throws Exception {
    Uri png = file("a.png", 3);
    // Traced: cancel gives 9010001, two files with count 1 give 9010002, a 3-byte file with
    // maxSize 2 gives 9010003, and a ".png" when only ".pdf" is allowed gives 9010004.
    Res r = choose(null, null, null);
    answer(r, RESULT_CANCELED, null);
    fail(r, 9010001);
    r = choose(1, null, null);
    answer(r, RESULT_OK, picked(png, file("b.png", 1)));
    fail(r, 9010002);
    r = choose(null, 2, null);
    answer(r, RESULT_OK, picked(png));
    fail(r, 9010003);
    r = choose(null, null, ".pdf");
    answer(r, RESULT_OK, picked(png));
    fail(r, 9010004);

    // A second call made while the first picker is open fails at once with 9010007 and leaves the
    // first call pending, which still succeeds when it is answered.
    Res first = choose(null, null, null);
    Res second = choose(null, null, null);
    fail(second, 9010007);
    assertNull(first.done);
    answer(first, RESULT_OK, picked(png));
    assertEquals("chooseFile:ok", ((ChooseFileSuccess) first.ok).getErrMsg());
  }
}
