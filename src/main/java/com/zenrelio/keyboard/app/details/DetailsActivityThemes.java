package com.zenrelio.keyboard.app.details;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.themes.ThemeManager;

/**
 * Details screen of a store theme: downloads and applies it.
 * Extras: {@code item_id} (store id), or {@code item_bundle}/{@code extra_item}.
 */
public class DetailsActivityThemes extends DetailsActivity {

    private ThemeDownloadTask downloadTask;

    @Override
    protected int detachFabAnimation() {
        return R.layout.activity_details;
    }

    /** Shows the theme's preview image. */
    @Override
    protected void onItemLoaded() {
        ((SimpleDraweeView) findViewById(R.id.image_preview)).setImageURI(item.imagePreview);
    }

    @Override
    protected boolean isDownloaded() {
        return item != null && ThemeManager.getInstance().hasTheme(item.itemId);
    }

    @Override
    protected void prepareDownload() {
        downloadTask = new ThemeDownloadTask(this, item);
        ThemeDownloadTask.runningTasks.add(downloadTask);
    }

    @Override
    protected ThemeDownloadTask getDownloadTask() {
        if (downloadTask == null && item != null) {
            downloadTask = ThemeDownloadTask.findTask(item);
        }
        return downloadTask;
    }

    @Override
    protected void stopDownload() {
        if (downloadTask != null) {
            ThemeDownloadTask.runningTasks.remove(downloadTask);
            downloadTask = null;
        }
    }

    @Override
    protected void clearDownloadState() {
        // a task that is no longer running is dropped; a running one is picked up again
        if (downloadTask != null && !ThemeDownloadTask.runningTasks.contains(downloadTask)) {
            downloadTask = null;
        }
    }
}
