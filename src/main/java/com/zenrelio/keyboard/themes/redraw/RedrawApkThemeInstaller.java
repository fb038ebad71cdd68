/*
 * Background job that installs a theme shipped inside a separate theme app. It reads that
 * package's redraw_theme_id string and copies its redraw_theme_resources.zip asset to the cache as
 * <id>.zip. It then extracts the copy into files/themes/<id>/, deletes it, and makes ThemeManager
 * reload while this thread waits for loading to finish. After that it posts selection of the theme
 * to the main thread and starts optional font and sound downloads. Any exception is logged and
 * skips all later steps.
 */
package com.zenrelio.keyboard.themes.redraw;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.android.inputmethod.latin.common.FileUtils;
import com.zenrelio.keyboard.app.main.store.download.DownloadTask;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs the theme resources packaged inside a theme APK.
 */
public class RedrawApkThemeInstaller extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {

        String packageName = intent.getStringExtra("package-name");
        StoreItem fontItem = intent.getParcelableExtra("selected-font");
        StoreItem soundItem = intent.getParcelableExtra("selected-sound");

        // Packages without the theme prefix are silently ignored.
        if (!isThemePackage(packageName)) {
            return;
        }

        try {

            Resources resources = getPackageManager().getResourcesForApplication(packageName);
            int themeId;
            int resourceId = resources.getIdentifier("redraw_theme_id", "string", packageName);
            if (resourceId != 0) {
                // The resource must hold an integer string; otherwise the NumberFormatException is
                // caught and logged below.
                themeId = Integer.parseInt(resources.getString(resourceId));
            } else {
                throw new RuntimeException("Could not find resource redraw_theme_id in package " + packageName);
            }

            File assetFile = copyAssetZip(resources, themeId);

            // The folder is the file name up to the first dot, so "42.zip" gives "42".
            String folderName = assetFile.getName().split("\\.")[0];
            unzip(assetFile.getAbsolutePath(), getFilesDir() + "/themes/" + folderName + "/");
            // If unzip throws, this deletion is skipped; the copy is then removed by the existence
            // check at the next install.
            FileUtils.deleteRecursively(assetFile);
            applyTheme(themeId);
            // Downloads start only after the theme has been applied.
            if (fontItem != null) DownloadTask.start(this, fontItem, false);
            if (soundItem != null) DownloadTask.start(this, soundItem, false);

        } catch (Exception e) {
            Log.e("ApkInstaller", "Could not install theme " + packageName, e);
        }
    }

    public static boolean isThemePackage(String packageName) {
        // Null or empty names are rejected before the prefix check.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return packageName.startsWith("com.zenrelio.keyboard.theme.");
    }

    private File copyAssetZip(Resources resources, int themeId) throws Exception {
        InputStream in = null;
        OutputStream o = null;
        try {
            File zipFile = new File(getCacheDir(), themeId + ".zip");
            // Removes a copy left by an earlier run before writing a new one.
            if (zipFile.exists()) {
                FileUtils.deleteRecursively(zipFile);
            }
            in = resources.getAssets().open("redraw_theme_resources.zip");
            o = new FileOutputStream(zipFile);

            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                o.write(buffer, 0, read);
            }

            return zipFile;
        } finally {
            // Both streams are closed whether or not copying succeeded, and close errors are
            // ignored.
            closeQuietly(in);
            closeQuietly(o);
        }
    }

    /**
     * location must end with a separator because entry names are appended directly, as in
     * ".../themes/42/" + "img/a.png".
     */
    public void unzip(String zipFile, String location) throws IOException {
        int size;
        byte[] buffer = new byte[1024];

        ensureDirectory(location, "");
        // The trailing separator keeps a sibling such as ".../themes/42x" from passing the prefix
        // check for ".../themes/42".
        String targetRoot = new File(location).getCanonicalPath() + File.separator;

        ZipInputStream zipInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(zipFile);
            zipInputStream = new ZipInputStream(in);
            bufferedInputStream = new BufferedInputStream(zipInputStream);

            ZipEntry ze;
            while ((ze = zipInputStream.getNextEntry()) != null) {
                Log.v("ApkInstaller", "Unzipping " + ze.getName());

                // Reject entries that would be written outside the target directory
                File target = new File(location + ze.getName());
                // An entry like "../x" resolves outside the root and aborts the whole extraction;
                // files already written stay on disk.
                if (!(target.getCanonicalPath() + File.separator).startsWith(targetRoot)) {
                    throw new IOException("Zip entry outside target directory: " + ze.getName());
                }

                if (ze.isDirectory()) {
                    ensureDirectory(location, ze.getName());
                } else {
                    out = new FileOutputStream(location + ze.getName());
                    bufferedOutputStream = new BufferedOutputStream(out);
                    byte[] b = new byte[buffer.length];

                    // The buffered stream wraps the zip stream, so reads return -1 at the end of
                    // the current entry, not the end of the file.
                    while ((size = bufferedInputStream.read(b, 0, b.length)) >= 0) {
                        bufferedOutputStream.write(b, 0, size);

                    }
                    // Each entry's output is closed before the next entry is opened.
                    closeQuietly(bufferedOutputStream);
                    closeQuietly(out);

                    try {
                        zipInputStream.closeEntry();
                    } catch (IOException e) {
                    }
                }
            }
        }
        finally {
            // The output may already have been closed for the last entry; closing it again here is
            // harmless.
            closeQuietly(bufferedOutputStream);
            closeQuietly(bufferedInputStream);
            closeQuietly(zipInputStream);
            closeQuietly(in);
        }
    }

    private void ensureDirectory(String base, String path) {
        File dir = new File(base + path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    private void applyTheme(final int themeId) {
        // The installed-themes list serves as the monitor. start() begins a reload, and this
        // thread waits until isLoading is false. The wait ends only when another thread notifies
        // on this same list. Interrupts are swallowed, and the loop checks again.
        List<ThemeInfo> lock = ThemeManager.getInstance().getInstalledThemes();
        synchronized (lock) {
            Log.d("ApkInstaller", "will reset from " + Thread.currentThread());
            ThemeManager.getInstance().start();

            while (ThemeManager.getInstance().isLoading())
                try {
                    Log.d("ApkInstaller", "waiting from " + Thread.currentThread());
                    lock.wait();
                } catch (InterruptedException e) {
                }
        }

        // Selection runs on the main looper after this method returns, once the reload has
        // finished.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ThemeManager.getInstance().selectThemeById(themeId, null);
            }
        });
    }

    /**
     * Returns false only when close threw; null counts as success.
     */
    private boolean closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
                return true;
            }
            catch (IOException e) {
                return false;
            }
        }
        return true;
    }

}
