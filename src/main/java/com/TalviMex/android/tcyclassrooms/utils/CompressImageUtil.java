package com.TalviMex.android.tcyclassrooms.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Makes a JPEG copy of an image, its longer side at most MAX_SIDE px, in context's cache folder. */
public class CompressImageUtil {
    public static Context context;
    static final int MAX_SIDE = 1280;
    private static CompressImageUtil instance;

    public static CompressImageUtil getInstance() {
        if (instance == null)
            instance = new CompressImageUtil();
        return instance;
    }

    /** Returns the copy's path; throws when the image can't be decoded. */
    public static String compressImage(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            throw new IOException("Can't decode " + path);
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        File file = File.createTempFile("sheet", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getPath();
    }
}
