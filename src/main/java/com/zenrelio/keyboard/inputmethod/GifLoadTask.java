/*
 * Loads a GIF from a URL into an ImageView on a background AsyncTask, reusing raw bytes from a
 * shared in-memory cache when it can. The static load method cancels any task still tied to the
 * same view, starts a new one and records it in activeLoaders. doInBackground tries the cache
 * first and then downloads. The result reaches the view on the main thread through onPostExecute
 * or onCancelled, and both lead into deliverResult. deliverResult sets the drawable, tags the view
 * with the raw bytes, drops the task's own map entry and reports success or failure to the
 * callback unless the task was cancelled.
 */
package com.zenrelio.keyboard.inputmethod;

import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.IdentityHashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class GifLoadTask extends AsyncTask<String, Void, GifLoadTask.GifLoadResult> {
    static class GifLoadResult {
        public GifDrawable gifDrawable;
        public byte[] rawBytes;
    }

    /**
     * Keyed by identity, so each view maps to the task last started for it. Entries are removed by
     * cancel or by the task itself on delivery, and they hold the view strongly until then.
     */
    private static final Map<ImageView, GifLoadTask> activeLoaders = new IdentityHashMap<>();
    /**
     * With no sizeOf override the limit counts entries, so the raw bytes of up to 30 GIFs stay
     * cached by URL, with the least recently used evicted first.
     */
    private static final LruCache<String, byte[]> gifCache = new LruCache<>(30);

    /**
     * Weak references keep a pending task from holding the view or its callback alive. Clearing
     * them makes a later delivery do nothing.
     */
    private final WeakReference<ImageView> imageViewRef;
    private final WeakReference<GifLoadCallback> callbackRef;

    /**
     * Set in doInBackground and read in deliverResult; true only when both the drawable and the
     * bytes were produced.
     */
    private boolean lastLoadSucceeded;

    public interface GifLoadCallback {
        void onGifLoaded();
        void onGifFailed();
    }

    public static void load(String url, ImageView imageView, GifLoadCallback callback) {
        if (imageView == null) {
            return;
        }

        // The lock is held until the new task is in the map, so a finishing task checking
        // activeLoaders in deliverResult sees either the old entry or the new one, never a gap.
        // Example: task A is pending for a view and load is called again. A is cancelled, B
        // starts, and the map points the view at B, so A's later delivery leaves B's entry in
        // place.
        synchronized (activeLoaders) {
            GifLoadTask currentTask = activeLoaders.get(imageView);
            if (currentTask != null) {
                currentTask.cancel(true);
            }

            GifLoadTask task = new GifLoadTask(imageView, callback);
            task.execute(url);
            activeLoaders.put(imageView, task);
        }
    }

    public static void cancel(ImageView imageView) {
        if (imageView == null) {
            return;
        }

        synchronized (activeLoaders) {
            GifLoadTask currentTask = activeLoaders.get(imageView);
            if (currentTask != null) {
                currentTask.cancel(true);
                activeLoaders.remove(imageView);
            }
        }
    }

    private GifLoadTask(ImageView imageView, GifLoadCallback loadCallback) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.callbackRef = new WeakReference<>(loadCallback);
    }

    @Override
    protected void onPreExecute() {
        lastLoadSucceeded = false;
    }

    @Override protected GifLoadResult doInBackground(String... params) {
        GifLoadResult result = new GifLoadResult();
        String gifUrl = params[0];

        // Try to load the GIF from cache.
        synchronized (gifCache) {
            // A cache hit is decoded again into a fresh drawable. If the cached bytes fail to
            // decode, the entry is evicted and the download path below runs instead.
            result.rawBytes = gifCache.get(gifUrl);
            if (result.rawBytes != null) {
                try {
                    result.gifDrawable = new GifDrawable(result.rawBytes);
                }
                catch (IOException e) {
                    gifCache.remove(gifUrl);
                    result.gifDrawable = null;
                    result.rawBytes = null;
                }
            }
        }

        if (result.gifDrawable == null || result.rawBytes == null) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(gifUrl).openConnection();

                ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
                byte[] b = new byte[0xFFF];
                int readLength;
                // Reads in 4095-byte chunks until the end of the stream. A cancellation stops the
                // loop early, and whatever was read so far is still decoded.
                while ((readLength = urlConnection.getInputStream().read(b)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    dataBuffer.write(b, 0, readLength);
                }

                dataBuffer.flush();
                result.rawBytes = dataBuffer.toByteArray();
                result.gifDrawable = new GifDrawable(result.rawBytes);

                // Bytes from a cancelled download are never cached, so a partial file is not
                // served to later loads.
                if (!isCancelled()) {
                    synchronized (gifCache) {
                        gifCache.put(gifUrl, result.rawBytes);
                    }
                }
            }
            catch (IOException e) {
                // Any read or decode failure ends with both fields null, which deliverResult
                // passes on as a cleared image and a failure callback.
                result.gifDrawable = null;
                result.rawBytes = null;
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        lastLoadSucceeded = result.gifDrawable != null && result.rawBytes != null;

        return result;
    }

    @Override
    protected void onCancelled(GifLoadResult result) {
        clearViews(result);
    }

    @Override
    protected void onPostExecute(GifLoadResult result) {
        deliverResult(result);
    }

    /**
     * Clears both references before delivering an empty result, so deliverResult finds no view and
     * neither touches the view nor calls back.
     */
    protected void clearViews(GifLoadResult result) {
        imageViewRef.clear();
        callbackRef.clear();
        deliverResult(new GifLoadResult());
    }

    protected void deliverResult(GifLoadResult gifLoadResult) {
        // A result that arrives after cancellation is reduced to nulls.
        if (isCancelled()) {
            gifLoadResult.gifDrawable = null;
            gifLoadResult.rawBytes = null;
        }

        ImageView view = imageViewRef.get();
        if (view != null) {
            view.setImageDrawable(gifLoadResult.gifDrawable);
            // The tag keeps the raw bytes, or null on failure, for code that reads them back from
            // the view.
            view.setTag(gifLoadResult.rawBytes);

            synchronized (activeLoaders) {
                // Only this task's own entry is removed, so a newer task started for the same view
                // keeps its registration.
                if (activeLoaders.get(view) == this) {
                    activeLoaders.remove(view);
                }
            }

            // The callback runs only for tasks that were not cancelled, and lastLoadSucceeded
            // picks between success and failure.
            if (!isCancelled()) {
                GifLoadCallback callback = callbackRef.get();
                if (callback != null) {
                    if (lastLoadSucceeded) {
                        callback.onGifLoaded();
                    }
                    else {
                        callback.onGifFailed();
                    }
                }
            }
        }
    }
}
