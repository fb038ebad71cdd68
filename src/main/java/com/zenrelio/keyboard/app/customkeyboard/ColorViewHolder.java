/*
 * Holds the swatch, check-mark and outline image views of one color-list item, looked up once so
 * SelectableAdapter can set them on each bind.
 */
package com.zenrelio.keyboard.app.customkeyboard;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;

public class ColorViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public ImageView checkImage;
    public ImageView outlineView;

    public ColorViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        checkImage = itemView.findViewById(R.id.image_check);
        outlineView = itemView.findViewById(R.id.view_outline);
    }
}
