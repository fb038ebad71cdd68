/*
 * Writes copies of image files into the app's external pictures directory. One path flattens a
 * decoded bitmap onto an opaque white background and saves it as PNG; the other copies the bytes
 * unchanged through copyFile. Both build the target by appending the given path under that
 * directory, create missing parent directories first, and return null when an IOException occurs.
 */
package com.zenrelio.keyboard.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.zenrelio.keyboard.RedrawApplication;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFileUtils {

    private RedrawInputMethodService im;
    private final static String TAG = "f";

    public ImageFileUtils(RedrawInputMethodService im) {
        this.im = im;
    }



    /**
     * Ensure the image has a background (of white).
     * Output directory: Context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
     * @param filePath Path to the image.
     * @return File
     */
    public static File saveImageWithBackground(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap image = BitmapFactory.decodeFile(filePath, options);

        if (image == null) {
            return null;
        }

        // Matches the decoded image's size and config, so drawing it at 0,0 covers the canvas
        // exactly and its transparent pixels show the white fill beneath.
        Bitmap imageWithBG = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
        // set background color
        imageWithBG.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(imageWithBG);
        // draw Bitmap onto the Canvas
        canvas.drawBitmap(image, 0f, 0f, null);

        // Release the bitmap
        image.recycle();

        // The parent directory has to exist before the file is written.
        File dir = RedrawApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The source path is appended as a child of the pictures directory, so an input of a/b.png
        // is written to a/b.png inside that directory and the source file itself is not touched.
        File deleteMe = new File(dir, filePath);
        deleteMe.getParentFile().mkdirs();

        try {
            FileOutputStream outStream = new FileOutputStream(deleteMe);

            // The compress result is only logged; the file is returned even when it is false.
            boolean result = imageWithBG.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            Log.d(TAG, "imageWithBG.compress returned " + result);

            outStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return deleteMe;
    }

    public static File copyToPicturesDir(String filePath) {

        // Old File
        File oldFile = new File(filePath);

        // New File
        File dir = RedrawApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File newFile = new File(dir, filePath);
        newFile.getParentFile().mkdirs();

        try {
            newFile.createNewFile();
            copyFile(oldFile, newFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return newFile;
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024 bytes is
        // written with its actual length.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

}
