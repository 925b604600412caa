/*
 * File helpers for documents: they split a name at its last dot, take the path from a file: URI,
 * and read a whole file as UTF-8 text.
 */
package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /** The file path behind a file: URI; null for any other URI, which gives no path. */
    public static String getPathFromUri(Context context, Uri uri) {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /** "page.mht" gives "page"; a name without a dot is returned whole. */
    public static String getNameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Because dot must be greater than 0, a leading dot is kept: .hidden stays whole, and
        // archive.tar.gz gives archive.tar.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** "page.mht" gives "mht"; null when the name has no extension. */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The same rule applies here: .hidden gives null, and "page." gives an empty string.
        return dot > 0 ? name.substring(dot + 1) : null;
    }

    public static String getName(File file) {
        return file.getName();
    }

    /** The file's text as UTF-8; null when it cannot be read. */
    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
