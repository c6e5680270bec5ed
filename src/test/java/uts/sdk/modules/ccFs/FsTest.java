/*
 * Robolectric tests for the fs module's JS-facing calls. Each helper fills an options object and
 * runs it through Plugins.call, which returns a Res: its ok field holds the success object, and
 * failures are checked by code through assertFail against this module's error subject and table.
 * setUp starts a host with no intent and then makes folder t under the user-data path, holding
 * a.txt, so each test starts from that one file. Sources kept outside that tree live in a
 * TemporaryFolder and are passed as FilesProvider content URIs, so copyFile and getFileInfo are
 * checked on both plain paths and URIs.
 */
package uts.sdk.modules.ccFs;

import static org.junit.Assert.*;
import static uts.sdk.modules.Plugins.*;

import android.content.Context;
import android.util.Base64;
import io.dcloud.uts.ArrayBuffer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import uts.sdk.modules.FilesProvider;

@RunWith(RobolectricTestRunner.class)
public class FsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private File dir;
  private File file;

  @Before public void setUp() throws Exception {
    host(null);
    dir = new File(IndexKt.getUserDataPathByJs(), "t");
    dir.mkdirs();
    // In UTF-8 "héllo" is six bytes, because é takes two. The ascii case of readFile relies on
    // that pair.
    file = write(new File(dir, "a.txt"), "héllo".getBytes("UTF-8"));
  }

  private static File write(File f, byte[] bytes) throws Exception {
    Files.write(f.toPath(), bytes);
    return f;
  }

  private static byte[] read(File f) throws Exception {
    return Files.readAllBytes(f.toPath());
  }

  /**
   * Overloads JUnit's fail. It checks a Res against an expected code, using this module's error
   * subject and code table.
   */
  private static void fail(Res r, int code) {
    assertFail(r, code, IndexKt.getUniErrorSubject(), IndexKt.getFsErrors());
  }

  /**
   * A path in the test folder that no test creates, used for the not-found cases.
   */
  private String missing() {
    return new File(dir, "missing").getPath();
  }

  @Test public void paths() {
    Context ctx = host(null).get().getApplicationContext();
    // The sandbox path is the parent of the files dir, that is, the app's data dir. The user-data
    // path is the files dir itself.
    assertEquals(ctx.getFilesDir().getParent(), IndexKt.getSandboxPathByJs());
    assertEquals(ctx.getCacheDir().getAbsolutePath(), IndexKt.getCachePathByJs());
    assertEquals(ctx.getFilesDir().getAbsolutePath(), IndexKt.getUserDataPathByJs());
  }

  private static Res access(String path) {
    AccessOptionsJSONObject o = new AccessOptionsJSONObject();
    o.setPath(path);
    return call(o, IndexKt::accessByJs);
  }

  @Test public void access() {
    Res r = access(file.getPath());
    assertEquals("access:ok", ((AccessSuccess) r.ok).getErrMsg());
    assertTrue(((AccessSuccess) r.ok).getExists());
    // The same success object is also handed to the completion callback.
    assertSame(r.ok, r.done);
    // An absent file still succeeds, with exists false. Only the empty path below fails, with
    // 9010004.
    assertFalse(((AccessSuccess) access(missing()).ok).getExists());
    fail(access(""), 9010004);
  }

  private static Res copy(String src, File dest) {
    CopyFileOptionsJSONObject o = new CopyFileOptionsJSONObject();
    o.setSrcPath(src);
    o.setDestPath(dest.getPath());
    return call(o, IndexKt::copyFileByJs);
  }

  @Test public void copyFile() throws Exception {
    // Folders x and y do not exist, so the first copy shows that copyFile creates missing parent
    // folders.
    File dest = new File(dir, "x/y/b.txt");
    assertEquals("copyFile:ok", ((CopyFileSuccess) copy(file.getPath(), dest).ok).getErrMsg());
    assertArrayEquals(read(file), read(dest));
    byte[] big = new byte[20000];
    // (byte) i wraps every 256, so the bytes run 0..127 and then -128..-1, over and over.
    for (int i = 0; i < big.length; i++) big[i] = (byte) i;
    File other = write(tmp.newFile("o.bin"), big);
    // This copies onto the same dest, now from a content URI, so it also shows that an existing
    // destination is replaced.
    assertNotNull(copy(FilesProvider.uri(other).toString(), dest).ok);
    assertArrayEquals(big, read(dest));
    // A missing source gives 9010005, where readFile, remove and rename give 9010001.
    fail(copy(missing(), dest), 9010005);
  }

  private static Res mkdir(File path, Boolean recursive) {
    MkdirOptionsJSONObject o = new MkdirOptionsJSONObject();
    o.setPath(path.getPath());
    o.setRecursive(recursive);
    return call(o, IndexKt::mkdirByJs);
  }

  @Test public void mkdir() {
    File nested = new File(dir, "p/q/r");
    assertEquals("mkdir:ok", ((MkdirSuccess) mkdir(nested, true).ok).getErrMsg());
    assertTrue(nested.isDirectory());
    // A null recursive flag acts as false: m/n fails with 9010002 because m is absent, and the
    // next check shows m was not made either.
    fail(mkdir(new File(dir, "m/n"), null), 9010002);
    assertFalse(new File(dir, "m").exists());
    // A folder that already exists fails the same way when recursive is false.
    fail(mkdir(nested, false), 9010002);
  }

  private static Res readFile(File path, String encoding) {
    ReadFileOptionsJSONObject o = new ReadFileOptionsJSONObject();
    o.setPath(path.getPath());
    o.setEncoding(encoding);
    return call(o, IndexKt::readFileByJs);
  }

  private Object data(String encoding) {
    return ((ReadFileSuccess) readFile(file, encoding).ok).getData();
  }

  @Test public void readFile() throws Exception {
    assertEquals("readFile:ok", ((ReadFileSuccess) readFile(file, "utf-8").ok).getErrMsg());
    assertEquals("héllo", data("utf-8"));
    // Under ascii, each of the two bytes of é becomes U+FFFD, so the six bytes decode to h, two
    // replacement characters and llo.
    assertEquals("h\uFFFD\uFFFDllo", data("ascii"));
    byte[] bytes = new byte[100];
    // i * 7 passes 127 at i = 19 (133 becomes -123), so these bytes are not valid text.
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
    write(file, bytes);
    // 100 bytes give 136 Base64 characters. Android's default flags would break the line after 76,
    // so this check and the next show the output has no line break.
    assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), data("base64"));
    assertFalse(((String) data("base64")).contains("\n"));
    // A null encoding returns the raw bytes as an ArrayBuffer.
    assertArrayEquals(bytes, ((ArrayBuffer) data(null)).getBytes());
    fail(readFile(new File(missing()), null), 9010001);
  }

  private static Res remove(String path) {
    RemoveOptionsJSONObject o = new RemoveOptionsJSONObject();
    o.setPath(path);
    return call(o, IndexKt::removeByJs);
  }

  @Test public void remove() throws Exception {
    // s/t/f leaves s holding a nested folder and a file, so removing s tests a recursive delete.
    new File(dir, "s/t").mkdirs();
    write(new File(dir, "s/t/f"), new byte[3]);
    assertEquals("remove:ok", ((RemoveSuccess) remove(file.getPath()).ok).getErrMsg());
    assertFalse(file.exists());
    assertNotNull(remove(new File(dir, "s").getPath()).ok);
    assertFalse(new File(dir, "s").exists());
    fail(remove(missing()), 9010001);
  }

  private static Res readdir(File path) {
    ReaddirOptionsJSONObject o = new ReaddirOptionsJSONObject();
    o.setPath(path.getPath());
    return call(o, IndexKt::readdirByJs);
  }

  @Test public void readdir() {
    new File(dir, "sub").mkdir();
    ReaddirSuccess r = (ReaddirSuccess) readdir(dir).ok;
    assertEquals("readdir:ok", r.getErrMsg());
    List<ReaddirItem> items = new ArrayList<>(r.getFiles());
    // The order of entries is not asserted, so sorting by name puts a.txt before sub.
    items.sort(Comparator.comparing(ReaddirItem::getName));
    assertEquals(2, items.size());
    ReaddirItem a = items.get(0);
    // The entry path is absolute, and the size and modify time match File.length and lastModified.
    assertEquals(Arrays.asList("a.txt", file.getAbsolutePath(), false, file.length(), file.lastModified()),
        Arrays.asList(a.getName(), a.getPath(), a.isDirectory(), a.getSize(), a.getModifyTime()));
    assertEquals("sub", items.get(1).getName());
    assertTrue(items.get(1).isDirectory());
    // Reading a regular file as a folder fails with 9010008.
    fail(readdir(file), 9010008);
  }

  private static Res rename(String from, File to) {
    RenameOptionsJSONObject o = new RenameOptionsJSONObject();
    o.setOldPath(from);
    o.setNewPath(to.getPath());
    return call(o, IndexKt::renameByJs);
  }

  @Test public void rename() throws Exception {
    File dest = new File(dir, "n/e/w.txt");
    // Folders n and e do not exist, so rename must create the parents. The next check shows the
    // source is gone afterwards.
    assertEquals("rename:ok", ((RenameSuccess) rename(file.getPath(), dest).ok).getErrMsg());
    assertFalse(file.exists());
    assertEquals("héllo", new String(read(dest), "UTF-8"));
    fail(rename(missing(), dest), 9010001);
  }

  private static Res info(String path) {
    GetFileInfoOptionsJSONObject o = new GetFileInfoOptionsJSONObject();
    o.setPath(path);
    return call(o, IndexKt::getFileInfoByJs);
  }

  @Test public void getFileInfo() throws Exception {
    File photo = write(new File(dir, "PHOTO.JPG"), new byte[4]);
    GetFileInfoSuccess r = (GetFileInfoSuccess) info(photo.getPath()).ok;
    // The type comes from the extension regardless of case: PHOTO.JPG gives image/jpeg. The size
    // is compared as a long.
    assertEquals(Arrays.asList("getFileInfo:ok", "PHOTO.JPG", 4L, "image/jpeg", photo.lastModified()),
        Arrays.asList(r.getErrMsg(), r.getFileName(), r.getSize(), r.getType(), r.getModifyTime()));
    File plain = write(new File(dir, "README"), new byte[0]);
    // A name with no extension gives an empty type.
    assertEquals("", ((GetFileInfoSuccess) info(plain.getPath()).ok).getType());
    File shared = write(tmp.newFile("pic.png"), new byte[5]);
    // For a content URI, the name, size and type come from the provider: here pic.png, 5 and
    // image/png.
    GetFileInfoSuccess c = (GetFileInfoSuccess) info(FilesProvider.uri(shared).toString()).ok;
    assertEquals(Arrays.asList("pic.png", 5L, "image/png"), Arrays.asList(c.getFileName(), c.getSize(), c.getType()));
    fail(info(missing()), 9010001);
  }
}
