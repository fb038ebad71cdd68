/*
 * Downloads a zip archive from a URL into the app's files directory, unpacks it under a subfolder
 * chosen by the subclass, then deletes the archive, all on an AsyncTask background thread. The
 * AsyncTask callbacks pass straight to overridable methods: doInBackground to install,
 * onProgressUpdate to reportProgress, onPostExecute to finish and onCancelled to cancelTask. The
 * archivePath field is set by downloadFile and later read by install and deleteFiles, so
 * downloadFile has to run before either uses it. Subclasses supply the folder name, the steps run
 * after success (notifyDownloaded, onFirstInstall, applyTheme) and the unregister step that runs
 * both on completion and on cancellation.
 */
package com.zenrelio.keyboard.app.details;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.zenrelio.keyboard.app.main.store.main.StoreItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ArchiveDownloadTask extends AsyncTask<String, String, Boolean> {

    public static final String TAG = "com.zenrelio.keyboard.app.details.b";
    private StoreItem item;
    private String archivePath;
    protected Context context;
    protected DetailsActivity callback;
    /**
     * Expected archive size in bytes, derived from item.size read as kilobytes; for example a size
     * of 250 gives 256000. A value of zero or less turns off progress reporting in downloadFile.
     */
    private long totalBytes;

    /**
     * Read by subclasses to decide whether a completion notification is posted; it defaults to
     * true and is changed through setNotifyOnFinish.
     */
    protected boolean notifyOnFinish = true;

    public ArchiveDownloadTask(DetailsActivity callback, StoreItem item) {
        this.context = callback.getBaseContext();
        this.callback = callback;
        this.item = item;
        this.totalBytes = this.item.size * 1024L;
    }

    /**
     * Reattaches a running task to a new activity and item, for example after the details screen
     * is recreated. Because cancelTask sets item to null, a cancelled task passes the check for
     * any item.
     */
    public void rebind(DetailsActivity callback, StoreItem item) {
        // rebind only when the task belongs to the same item
        if (this.item == null || this.item.itemId == item.itemId) {
            this.callback = callback;
            this.context = callback.getBaseContext();
            this.item = item;
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return install(params);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        reportProgress(progress);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        finish(success);
    }

    @Override
    protected void onCancelled(final Boolean success) {
        cancelTask(success);
    }

    protected Boolean install(String... params) {
        Boolean success = false;
        // Example: a URL whose path ends in /abc/archive splits so that the second-to-last token
        // is abc, giving themeSource abc.zip.
        String[] tokens = params[0].split("/");
        // the second-to-last path segment names the archive
        String themeSource = tokens[tokens.length - 2];
        themeSource += ".zip";
        // Download file and store on disk
        if (!downloadFile(params[0], themeSource)) {
            return success;
        }

        // Drops the extension again by keeping the text before the first dot, so abc.zip becomes
        // abc; a segment such as a.b would give a.
        String[] themeTokens = themeSource.split("\\.");
        String themeLocation = themeTokens[0];
        // Unzip the archive
        if (!unzip(archivePath, context.getFilesDir() + "/" + getFolderName() + "/" + themeLocation + "/")) {
            return success;
        }
        // The archive is removed here only after a successful unzip; on the failure paths it stays
        // until deleteFiles runs from finish or cancelTask.
        if (archivePath != null) {
            new File(archivePath).delete();
        }
        success = true;
        return success;
    }

    protected abstract String getFolderName();

    /**
     * Runs on the UI thread after install. A cancelled task returns at once, since cancelTask has
     * already cleaned up. unregister runs first in both outcomes. On success, the notification
     * (Lollipop and later), the first-install step and the activity's theme refresh run only while
     * a callback is attached; the subclass applyTheme always runs, then the item is marked locked
     * and progress is set to 100. On failure the downloaded files are removed and the network
     * error is shown.
     */
    protected void finish(final Boolean success) {
        if (isCancelled()) {
            return;
        }
        unregister();
        if (success) {
            if (callback != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notifyDownloaded();
                }
                onFirstInstall();
                callback.applyTheme();
            }
            applyTheme();
            item.locked = true;
            callback.updateProgress(100);
        } else {
            deleteFiles();
            if (callback != null) {
                callback.showNetworkError();
            }
        }
    }

    protected abstract void notifyDownloaded();

    protected void reportProgress(String... progress) {
        // A value of 100 is not forwarded, so the activity only shows 100 when finish reports it
        // after unzipping and applying.
        if (Integer.parseInt(progress[0]) != 100) {
            callback.updateProgress(Integer.parseInt(progress[0]));
        }
    }

    protected abstract void unregister();

    protected abstract void applyTheme();

    protected abstract void onFirstInstall();

    /**
     * Cleanup on cancellation: removes the task from the running list, resets the activity's
     * download state and deletes partial files before dropping callback and item. deleteFiles must
     * run before item is cleared because it reads item.itemId.
     */
    protected void cancelTask(final Boolean result) {
        super.onCancelled(result);
        unregister();
        if (callback != null) {
            callback.resetDownloadState();
        }
        deleteFiles();
        callback = null;
        item = null;
    }

    /**
     * Streams the URL into files/<themeSource> in 1 KB chunks. archivePath is recorded before the
     * streams open, so a partly written file can still be found and deleted. Returns false on a
     * malformed URL, an I/O error, or cancellation, which is checked before each chunk is written.
     */
    public boolean downloadFile(String urlSource, String themeSource) {
        URL url;
        try {
            url = new URL(urlSource);
        } catch (MalformedURLException e) {
            Log.w(TAG, "download archive error", e);
            return false;
        }
		/* Open a connection to that URL. */
        InputStream input = null;
        OutputStream output = null;

        archivePath = context.getFilesDir() + "/" + themeSource;
        try {
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(archivePath);

            byte data[] = new byte[1024];
            int count;
            int total = 0;
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    return false;
                }
                total += count;
                if (totalBytes > 0) {
                    // Percent of bytes read so far against the expected size; for example 51200 of
                    // 256000 bytes gives 20.
                    publishProgress("" + (total * 100 / totalBytes));
                }

                // writing to our stream
                output.write(data, 0, count);
                output.flush();
            }
            Log.d("TAG", "total is final " + total);
            output.flush();

            return true;
        } catch (IOException e) {
            Log.w(TAG, "download archive error", e);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.w(TAG, "output close error", e);
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.w(TAG, "input close error", e);
                }
            }
        }
    }

    /**
     * Extracts every entry of zipFile into targetDirectory, which must end with a separator
     * because entry names are appended to it directly. Entries whose canonical path falls outside
     * the target are skipped. Returns false on cancellation or on any error, leaving files already
     * extracted in place, and true once all entries are processed.
     */
    public boolean unzip(final String zipFile, final String targetDirectory) {
        int size;
        int BUFFER = 1024;

        FileInputStream fin = null;
        ZipInputStream zin = null;
        BufferedInputStream bin = null;
        FileOutputStream fout = null;
        BufferedOutputStream bout = null;

        // create directory
        makeDirs(targetDirectory, "");
        try {
            fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            // Entry data is read through bin, which wraps zin, so each read returns bytes of the
            // current entry until it reaches -1 at the entry's end.
            bin = new BufferedInputStream(zin);
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                if (isCancelled()) {
                    return false;
                }

                Log.v(TAG, "Unzipping " + ze.getName());
                // isWithinDirectory can throw IOException, which the outer catch turns into a
                // false result.
                if (!isWithinDirectory(targetDirectory, ze.getName())) {
                    Log.w(TAG, "skipping entry outside target directory: " + ze.getName());
                    continue;
                }
                // is it a directory?
                if (ze.isDirectory()) {
                    //create sub-directory
                    makeDirs(targetDirectory, ze.getName());
                    continue;
                } else {
                    // Reset for each entry so that the finally block below closes only this
                    // entry's streams.
                    fout = null;
                    bout = null;
                    try {
                        // unzip file
                        fout = new FileOutputStream(targetDirectory + ze.getName());

                        // read bytes and write bytes
                        bout = new BufferedOutputStream(fout);
                        byte[] buffer = new byte[BUFFER];
                        while ((size = bin.read(buffer, 0, BUFFER)) >= 0) {
                            if (isCancelled()) {
                                return false;
                            }
                            bout.write(buffer, 0, size);
                        }
                    } catch (IOException e) {
                        // a failed entry is logged and aborts the unzip
                        Log.w(TAG, "file process error", e);
                        return false;
                    } finally {
                        if (bout != null) {
                            try {
                                bout.close();
                            } catch (IOException e) {
                                Log.w(TAG, "output close error", e);
                            }
                        }
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (IOException e) {
                                Log.w(TAG, "file output close error", e);
                            }
                        }
                    }
                }
                // A failure to close an entry is only logged, and the loop goes on to the next
                // entry.
                try {
                    zin.closeEntry();
                } catch (IOException e) {
                    Log.w(TAG, "zip entry close error", e);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "unzip", e);
            return false;
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    Log.w(TAG, "bin close error", e);
                }
            }
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    Log.w(TAG, "zin close error", e);
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    Log.w(TAG, "fin close error", e);
                }
            }
        }

        return true;
    }

    /**
     * Resolves both paths canonically, which removes .. segments and follows symbolic links, and
     * accepts the directory itself or anything beneath it. The separator is appended before the
     * prefix test so that a sibling such as themes/abc2 does not pass for the base themes/abc; an
     * entry named ../x resolves outside the base and returns false.
     */
    private static boolean isWithinDirectory(String directory, String name) throws IOException {
        String base = new File(directory).getCanonicalPath();
        String path = new File(directory, name).getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * Creates root + fn along with any missing parents; with an empty fn it creates root itself.
     */
    protected void makeDirs(String root, String fn) {
        String fullname = root + fn;
        File f = new File(fullname);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Removes the downloaded archive and the folder files/<folder>/<itemId>. File.delete removes
     * only empty directories, so files inside each subfolder are deleted before the subfolder, and
     * the subfolders before the folder; only these two levels are cleared. The network error is
     * shown when the folder could be listed, and a warning is logged otherwise.
     */
    private void deleteFiles() {
        if (archivePath != null) {
            new File(archivePath).delete();
        }

        String themePath = context.getFilesDir().toString() + "/" + getFolderName() + "/" + item.itemId;
        File file = new File(themePath);
        File[] contents = file.listFiles();
        if (contents != null) {
            for (File f : contents) {
                if (f.isDirectory()) {
                    File[] children = f.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            child.delete();
                        }
                    }
                }
                f.delete();
            }
            file.delete();
            if (callback != null) {
                callback.showNetworkError();
            }
        } else {
            Log.w("Theme error", "file: There are no files in the item you are trying to delete: " + file);
        }
    }

    public StoreItem getItem() {
        return item;
    }

    protected int getItemId() {
        return item.itemId;
    }

    public void setNotifyOnFinish(boolean notifyOnFinish) {
        this.notifyOnFinish = notifyOnFinish;
    }
}
