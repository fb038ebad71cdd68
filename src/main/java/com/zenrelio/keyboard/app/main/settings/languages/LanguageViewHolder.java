/*
 * Holds a language row's name label and checkbox, and styles the label once as 16sp medium
 * sans-serif; on each bind the adapter fills in the text, weight, color and checked state and
 * attaches click handling.
 */
package com.zenrelio.keyboard.app.main.settings.languages;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;

public class LanguageViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public CheckBox selectedCheck;

    public LanguageViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.text_name);
        selectedCheck = itemView.findViewById(R.id.check_selected);

        nameText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

}
