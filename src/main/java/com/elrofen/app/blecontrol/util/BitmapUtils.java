package com.elrofen.app.blecontrol.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrofen.baseapp.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks photos before they are uploaded (avatar, feedback pictures).
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    /**
     * Longest side kept, in pixels, and the size the JPEG is brought under.
     */
    private static final int MAX_SIDE = 1280;
    private static final int MAX_BYTES = 200 * 1024;

    /**
     * Writes a smaller JPEG copy of the image at filePath beside it ("compress_" + name) and returns
     * the copy's path. If the image can't be read or the copy can't be written, filePath itself is
     * returned.
     */
    public static String compressImage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return filePath;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        File source = new File(filePath);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(source.getParentFile(), "compress_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(target)) {
            fos.write(out.toByteArray());
        } catch (IOException e) {
            LogUtils.e(TAG, "compressImage: " + e.getMessage());
            return filePath;
        }
        return target.getPath();
    }
}
