/*
 * Turns a picked uri into a local File, and a File's bytes into Base64 text. uriToFile returns
 * file-scheme uris as they are. Any other scheme is copied into the cache folder, under the
 * provider's display name or the uri's last segment, using the shared copy and close helpers.
 * fileToString reads the whole file into memory before encoding it.
 */
package kr.co.callalin.mdev.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.callalin.core.log.NXLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NXFileUtil {

    /**
     * The file behind a picked uri. A content uri is copied into the cache folder under its
     * display name; if it cannot be read the returned file does not exist.
     */
    public static File uriToFile(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }

        // The name has its folder parts stripped, so an earlier pick with the same name is
        // overwritten.
        File file = new File(context.getCacheDir(), getDisplayName(context, uri));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            copy(in, out);
        } catch (Exception e) {
            NXLog.error("Can not read " + uri + " : " + e.getMessage());
            // Deleting the partial copy shows the failure to the caller as a file that does not
            // exist.
            file.delete();
        } finally {
            // Both streams are closed even when opening one of them failed, because close skips
            // null.
            close(in);
            close(out);
        }
        return file;
    }

    /**
     * The file's bytes in Base64 (no line breaks); "" if it cannot be read.
     */
    public static String fileToString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // NO_WRAP gives a single line, with no newline inserted every 76 characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            NXLog.error("Can not read " + file + " : " + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    private static String getDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
            // Only the first row's first column is read. A missing or null name falls through to
            // the uri's last path segment.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0)).getName();
            }
        } catch (Exception e) {
            NXLog.debug("No display name for " + uri + " : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String segment = uri.getLastPathSegment();
        return segment == null ? "upload" : new File(segment).getName();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Reads until read returns -1 at the end of the stream, and writes only the bytes that
        // each read filled.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // A failed close is swallowed, so it never replaces the method's result or the
                // first error.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
