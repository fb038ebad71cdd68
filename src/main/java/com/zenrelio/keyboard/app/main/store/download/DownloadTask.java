/*
 * Downloads a store item's file into app-private storage and hands it to the font or sound
 * manager. start builds the local path from the item's type and the last segment of its path. If
 * that file already exists, start applies it at once. Otherwise it runs this task: the background
 * step streams the URL into the file, and the completion step reloads the matching manager and
 * applies the file. A failed or cancelled download deletes its partial file, so a file that exists
 * is treated as complete.
 */
package com.zenrelio.keyboard.app.main.store.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.font.FontManager;
import com.zenrelio.keyboard.sound.SoundManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Void, Void> {

    public static final String LOG_TAG = "com.zenrelio.keyboard.app.main.store.d.a";

    private Context context;

    private StoreItem item;

    private File file;

    boolean showToast;

    public DownloadTask(final Context context, final StoreItem item, final File file, final boolean showToast) {
        this.context = context;
        this.item = item;
        this.file = file;
        this.showToast = showToast;
    }

    public static void start(final Context context, final StoreItem item, boolean showToast) {

        // The file name is the last path segment: a path ending in "a/b/c.ttf" gives "c.ttf",
        // which is stored as filesDir/<type>/c.ttf.
        final String[] files = item.path.split("/");

        final String fileName = files[files.length - 1];

        final File archive = new File(context.getFilesDir() + "/" + item.type + "/" + fileName);

        if (!archive.exists()) {

            // The parent folders must exist before the task runs, because FileOutputStream does
            // not create missing directories.
            if (!archive.getParentFile().exists()) {
                archive.getParentFile().mkdirs();
            }

            new DownloadTask(context, item, archive, showToast).execute();
        } else {
            // An existing file is applied without a download or a toast. The folder name, which is
            // item.type, picks the manager, and any type other than font or sound does nothing.
            if ("font".equals(archive.getParentFile().getName())) {
                FontManager.getInstance().applyFontFile(archive, item.itemId);
            } else
            if ("sound".equals(archive.getParentFile().getName())) {
                SoundManager.getInstance().select(archive, item.itemId);
            }
        }
    }

    @Override
    protected Void doInBackground(final Void... voids) {

            URL url;

            InputStream input = null;
            OutputStream output = null;
            // This is set only after end of stream is reached, and the finally block checks it to
            // decide whether to delete the file.
            boolean completed = false;

            // The download URL is fetched as given by the store item
            try {
                url = new URL(this.item.path);
            } catch (MalformedURLException e) {
                Log.w(LOG_TAG, "download archive error", e);
                return null;
            }

            try {

                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(this.file);

                byte data[] = new byte[1024];
                int count;
                int total = 0;

                while (true) {
                    count = input.read(data, 0, data.length);

                    // read returns -1 at end of stream and otherwise a non-negative count; only
                    // positive counts are written.
                    if (count == -1) {
                        Log.d("TAG", "total is final " + total);
                        break;
                    }

                    // Returning here still runs the finally block, which deletes the partial file
                    // because completed is still false.
                    if (isCancelled()) {
                        return null;
                    }

                    Log.d("TAG", "size: " + data.length + " is " + count);
                    total += count;
                    Log.d("TAG", "total is " + total);

                    if (count > 0) {
                        output.write(data, 0, count);
                        output.flush();
                    }
                }

                output.flush();
                completed = true;
            } catch (IOException e) {
                Log.w(LOG_TAG, "download archive error", e);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "output close error", e);
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "input close error", e);
                    }
                }

                // Deleting the partial file means a later start call downloads again instead of
                // applying a truncated file.
                if (!completed) {
                    this.file.delete();
                }

            }

        return null;
    }

    @Override
    protected void onPostExecute(final Void params) {
        super.onPostExecute(params);

        // A missing file means the download failed and was deleted. After a cancel, AsyncTask
        // calls onCancelled instead of this method.
        if (!this.file.exists()) {
            return;
        }

        if ("font".equals(this.file.getParentFile().getName())) {
            // Unlike the existing-file path in start, a fresh download reloads the manager before
            // applying the file and may show a toast.
            FontManager.getInstance().reloadFontItems();
            FontManager.getInstance().applyFontFile(this.file, item.itemId);
            if (showToast){
                Toast.makeText(context, R.string.personalize_font_applied_successfully, Toast.LENGTH_LONG).show();
            }
        } else
        if ("sound".equals(this.file.getParentFile().getName())) {
            SoundManager.getInstance().reload();
            SoundManager.getInstance().select(this.file, item.itemId);
            if (showToast){
                Toast.makeText(context, R.string.personalize_sound_applied_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }
}
