/*
 * View holder that looks up the views of a store item row once, at construction, so binding code
 * reads them from fields instead of searching the layout again.
 */
package com.zenrelio.keyboard.app.main.store.main.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrelio.keyboard.R;

public class StoreItemHolder extends RecyclerView.ViewHolder {
    public View detailLayout;
    public SimpleDraweeView imagePreview;
    public TextView nameText;
    public TextView priceText;
    public ImageView checkIcon;
    public ImageView overlayIcon;
    public View rootView;
    public View cardDivider;
    public View soundMenu;
    public FloatingActionButton downloadButton;
    public FloatingActionButton playButton;

    public StoreItemHolder(final View root) {
        super(root);

        // findViewById returns null for ids the inflated layout lacks, so a field stays null when
        // its row layout leaves out that view; code using the holder must allow for that.
        detailLayout = root.findViewById(R.id.layout_detail);
        rootView = root.findViewById(R.id.root);
        imagePreview = root.findViewById(R.id.image_preview);
        nameText = root.findViewById(R.id.text_name);
        priceText = root.findViewById(R.id.text_price);
        checkIcon = root.findViewById(R.id.image_check);
        overlayIcon = root.findViewById(R.id.image_overlay);
        cardDivider = root.findViewById(R.id.card_divider);
        soundMenu = root.findViewById(R.id.sound_menu);
        // These two ids must be floating action buttons in the layout, or the typed lookup fails
        // with a cast error.
        playButton = root.findViewById(R.id.fab_play);
        downloadButton = root.findViewById(R.id.fab_download);
    }
}
