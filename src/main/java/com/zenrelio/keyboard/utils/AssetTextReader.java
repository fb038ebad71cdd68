package com.zenrelio.keyboard.utils;

import android.content.Context;

import com.zenrelio.keyboard.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text from an asset stream.
 */
public class AssetTextReader {
    private final static int[] THEME_ATTRS = {
            R.attr.colorPrimary
    };

    /**
     * The interface of what to use to open a stream on an asset.
     *
     * Users of this class provide implementations of this interface to tell us how to open the
     * asset they need us to read.
     */
    public interface StreamOpener {
        InputStream open3(Context context, String keyboardLayoutName) throws IOException;
    }
    /**
     * A convenience class to open streams on assets through the standard assets interface.
     */
    public static class AssetStreamOpener implements StreamOpener {
        @Override
        public InputStream open3(Context context, String assetName) throws IOException {
            return context.getAssets().open(assetName);
        }
    }
    /**
     * Reads and returns an entire asset stream as a String.
     *
     * Do not use this to read big streams.
     *
     * @param context the context to read the asset from.
     * @param streamOpener an object capable of opening the stream from the context.
     * @param resId the name of the asset to read.
     * @return the entire text of the asset, or null in case of a problem.
     */
    public static String readAssetText(Context context, StreamOpener streamOpener, String resId) {
        InputStream inputStream = null;
        try {
            try {
                inputStream = streamOpener.open3(context, resId);
                final int size = inputStream.available();
                final byte[] buffer = new byte[size];
                if (size != inputStream.read(buffer)) return null;

                return new String(buffer);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
