package com.elrofen.app.blecontrol.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.elrofen.baseapp.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files for picked and cropped pictures.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * The file behind uri. A file:// uri is used as it is; a content:// uri (gallery, FileProvider)
     * is copied into the app's cache directory under its display name, so the extension (".gif"
     * ...) is kept. When the copy fails the returned file does not exist.
     */
    public static File uriToFile(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "uriToFile name: " + e.getMessage());
        }
        if (name == null) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            name = "pick_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension);
        }
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no input stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException | SecurityException e) {
            LogUtils.e(TAG, "uriToFile copy: " + e.getMessage());
            file.delete();
        }
        return file;
    }

    /**
     * File fileName in directory dirPath (e.g. "/ylIcon") of the external storage; the directory
     * and an empty file are made when missing.
     */
    public static File createFileIfNeed(String dirPath, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogUtils.e(TAG, "createFileIfNeed: " + e.getMessage());
            }
        }
        return file;
    }
}
