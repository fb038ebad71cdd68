/*
 * Writes preview bitmaps into the app files directory, creating the containing folders first.
 */
package com.zenrelio.keyboard.themes.custom;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenrelio.keyboard.utils.BitmapUtils;

import java.io.File;

public class PreviewFiles {

    public static void savePreviewImage(Context context, Bitmap bitmap, String path) {
        File file = getPreviewFile(context, path);

        BitmapUtils.saveBitmapAsPng(file, bitmap);
    }

    public static File getPreviewFile(Context context, String path) {
        // A child path starting with a slash is still resolved inside the files directory by this
        // File constructor.
        File file = new File(context.getFilesDir(), path);
        file.getParentFile().mkdirs();
        return file;
    }
}
