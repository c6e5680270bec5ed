/*
 * A test ContentProvider under authority test.files that serves any local file, with the file's
 * absolute path as the URI path. It only supports reading. The type comes from the file extension,
 * openFile gives a read-only descriptor, and query returns one row with the name and size. Insert,
 * delete and update change nothing.
 */
package uts.sdk.modules;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import java.io.File;
import java.io.FileNotFoundException;

/** Another app's provider: content://test.files/<absolute path> serves that file. */
public class FilesProvider extends ContentProvider {
  public static Uri uri(File f) {
    return Uri.parse("content://test.files" + f.getAbsolutePath());
  }

  @Override public boolean onCreate() { return true; }

  @Override public String getType(Uri uri) {
    // Only ".png" maps to image/png; every other path, ".txt" included, reports text/plain.
    return uri.getPath().endsWith(".png") ? "image/png" : "text/plain";
  }

  @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // The requested mode is ignored and the file is always opened read-only; a missing file throws
    // FileNotFoundException.
    return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
  }

  @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
    File f = new File(uri.getPath());
    // Projection, selection and sort order are ignored. The single row holds the file name and its
    // length in bytes, which is where chosen files get their size.
    MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
    c.addRow(new Object[] {f.getName(), f.length()});
    return c;
  }

  @Override public Uri insert(Uri uri, ContentValues v) { return null; }
  @Override public int delete(Uri uri, String s, String[] a) { return 0; }
  @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
