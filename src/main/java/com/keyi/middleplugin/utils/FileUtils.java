/*
 * Turns uris and paths into file facts. getPath resolves a file or content uri to a readable path,
 * copying the content into the cache folder when the provider gives no usable one. The name
 * helpers build on each other, getMimeType on getExtension on getFileName, splitting only on '/'
 * and '.'.
 */
package com.keyi.middleplugin.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The file path behind a file:// or content:// uri: the provider's _data column, else a copy in
     * the cache folder under the file's display name; null if neither works.
     */
    public static String getPath(Context context, Uri uri) {
        // A file uri carries its path directly, with no query.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        String data = column(context, uri, "_data");
        // The _data path is used only if it names an existing regular file.
        if (data != null && new File(data).isFile()) {
            return data;
        }
        String name = column(context, uri, OpenableColumns.DISPLAY_NAME);
        // getName strips any folder part of the display name so the copy stays inside the cache
        // folder. A copy with the same name overwrites the earlier one.
        File copy = new File(context.getCacheDir(), TextUtils.isEmpty(name) ? "file" : new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end (-1).
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String column(Context context, Uri uri, String column) {
        // try-with-resources skips close when the query returns a null cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // An empty result or an unknown column gives null.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
                return cursor.getString(cursor.getColumnIndex(column));
            }
        } catch (RuntimeException e) {
            // the provider has no such column
        }
        return null;
    }

    // By extension; any type ("*/*") when unknown.
    public static String getMimeType(String fileName) {
        // For example, "Photo.JPG" gives extension "jpg", which maps to "image/jpeg".
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName));
        return type != null ? type : "*/*";
    }

    /**
     * Lowercase, without the dot; "" when the name has none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // The last dot counts: "a.tar.gz" gives "gz". A dot in a folder name is ignored because
        // getFileName strips folders first.
        return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
    }

    public static long getFileSize(File file) {
        // File.length gives 0 for a file that does not exist.
        return file.length();
    }

    public static String getFileName(String path) {
        // With no '/', lastIndexOf is -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
