/*
 * Stores and loads bitmaps as files under <cacheDir>/images, named by the caller, and creates that
 * directory on demand. All three public methods go through getImageFile, which gives null for a
 * missing context or name, so each method then does nothing. The files live in the system cache
 * directory, which the OS may clear, so isImageCached can turn false later.
 */
package com.fenvolor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image cache on disk, one PNG file per name under the app's cache directory. A null context or
 * name means no cache: nothing is found and nothing is saved.
 */
public class Cache {
    private static final String IMAGE_DIR = "images";

    private static File getImageFile(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is joined to the directory as given, so one name always maps to the same file
        // and a later save overwrites it.
        return new File(dir, name);
    }

    public static boolean isImageCached(Context context, String name) {
        File file = getImageFile(context, name);
        return file != null && file.isFile();
    }

    /**
     * Null when the file is missing or cannot be decoded.
     */
    public static Bitmap getImage(Context context, String name) {
        File file = getImageFile(context, name);
        return (file == null) ? null : BitmapFactory.decodeFile(file.getPath());
    }

    public static void saveImage(Context context, String name, Bitmap bmp) {
        File file = getImageFile(context, name);
        if (file == null || bmp == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored and the saved image decodes
            // back pixel for pixel.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Utility.Error("Error in saving image " + name);
        }
    }
}
