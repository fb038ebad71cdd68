package com.zenrelio.keyboard.app.details;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenrelio.keyboard.R;

/**
 * Details screen of a sticker pack. Extras: {@code item_bundle}/{@code extra_item},
 * {@code item_id}, {@code category_id}, {@code current_position_animation}.
 */
public class DetailsStickersActivity extends DetailsActivity {

    private ThemeDownloadTask downloadTask;

    @Override
    protected int detachFabAnimation() {
        return R.layout.activity_details;
    }

    /** The pack comes with the intent: show its name, preview and stickers. */
    @Override
    protected void loadItem() {
        super.loadItem();
        if (item != null) {
            showName();
            onItemLoaded();
        }
    }

    @Override
    protected void onItemLoaded() {
        ((SimpleDraweeView) findViewById(R.id.image_preview)).setImageURI(item.imagePreview);
        SimpleDraweeView stickers = findViewById(R.id.image_stickers);
        stickers.setImageURI(item.imagePreviewStickers);
        stickers.setVisibility(View.VISIBLE);
    }

    /** An installed pack is marked locked by the download task. */
    @Override
    protected boolean isDownloaded() {
        return item != null && item.locked;
    }

    @Override
    protected void prepareDownload() {
    }

    @Override
    protected ThemeDownloadTask getDownloadTask() {
        return downloadTask;
    }

    @Override
    protected void stopDownload() {
        downloadTask = null;
    }

    @Override
    protected void clearDownloadState() {
    }
}
