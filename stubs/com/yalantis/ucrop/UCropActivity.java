/*
 * Stand-in for com.yalantis:ucrop's crop screen (not served here): with no crop frame to drag, it
 * takes the largest centred part of the picked image with the asked aspect ratio, scales it down
 * to the asked largest size, writes it as a JPEG to the destination file and finishes with
 * RESULT_OK (or UCrop.RESULT_ERROR). It must be declared in the app's manifest.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    /**
     * Every result is a JPEG at this quality, whatever compression format and quality the options
     * ask for. uCrop reads both from its options and only falls back to JPEG at 90.
     */
    private static final int COMPRESS_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(UCrop.Options.EXTRA_UCROP_TITLE_TEXT_TOOLBAR);
        if (title != null) {
            setTitle(title);
        }
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The decode, crop and write run synchronously on the main thread before finish, whereas
        // uCrop loads and crops the image in background tasks.
        try {
            Bitmap cropped = crop(input,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            write(cropped, output);
            // Only the output URI is returned. uCrop also puts the crop's aspect ratio, image
            // width and height, and offsets into the result.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap crop(Uri input, float aspectX, float aspectY, int maxWidth, int maxHeight) throws IOException {
        if (input == null) {
            throw new IOException("No image to crop");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(input)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + input);
        }

        // The centred part with the asked aspect ratio, in the image's own pixels.
        int cropWidth = bounds.outWidth;
        int cropHeight = bounds.outHeight;
        if (aspectX > 0 && aspectY > 0) {
            float aspect = aspectX / aspectY;
            if ((float) cropWidth / cropHeight > aspect) {
                cropWidth = Math.max(1, Math.round(cropHeight * aspect));
            } else {
                cropHeight = Math.max(1, Math.round(cropWidth / aspect));
            }
        }
        float scale = 1f;
        if (maxWidth > 0 && cropWidth > maxWidth) {
            scale = (float) maxWidth / cropWidth;
        }
        if (maxHeight > 0 && cropHeight * scale > maxHeight) {
            scale = (float) maxHeight / cropHeight;
        }

        // Decode no larger than needed.
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (scale * decode.inSampleSize * 2 <= 1f) {
            decode.inSampleSize *= 2;
        }
        Bitmap source;
        try (InputStream in = open(input)) {
            source = BitmapFactory.decodeStream(in, null, decode);
        }
        if (source == null) {
            throw new IOException("Could not decode " + input);
        }
        float sample = (float) source.getWidth() / bounds.outWidth;
        int width = Math.min(source.getWidth(), Math.max(1, Math.round(cropWidth * sample)));
        int height = Math.min(source.getHeight(), Math.max(1, Math.round(cropHeight * sample)));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);

        int targetWidth = Math.max(1, Math.round(cropWidth * scale));
        int targetHeight = Math.max(1, Math.round(cropHeight * scale));
        if (targetWidth != width || targetHeight != height) {
            cropped = Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
        }
        return cropped;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Could not open " + uri);
        }
        return in;
    }

    private void write(Bitmap bitmap, Uri output) throws IOException {
        if (output == null) {
            throw new IOException("No destination for the cropped image");
        }
        OutputStream out;
        if ("file".equals(output.getScheme())) {
            File file = new File(output.getPath());
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
        } else {
            out = getContentResolver().openOutputStream(output);
            if (out == null) {
                throw new IOException("Could not write " + output);
            }
        }
        try (OutputStream stream = out) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, stream)) {
                throw new IOException("Could not write " + output);
            }
        }
    }
}
