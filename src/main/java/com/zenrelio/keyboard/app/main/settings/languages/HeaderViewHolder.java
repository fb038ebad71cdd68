/*
 * Holds the title TextView of a section-header row in the language list and styles it as 16sp
 * medium sans-serif; the adapter sets its text and color when binding.
 */
package com.zenrelio.keyboard.app.main.settings.languages;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView titleText;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.text_title);

        titleText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

}
