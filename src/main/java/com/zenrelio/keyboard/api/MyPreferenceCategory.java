/*
 * A preference category header that restyles its title each time it is bound: red text, a medium
 * sans-serif face, a 16sp size and no padding. All three constructors keep the context so the
 * colour can be resolved at bind time.
 */
package com.zenrelio.keyboard.api;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.utils.ViewUtils;

public class MyPreferenceCategory extends PreferenceCategory {

    Context context;

    public MyPreferenceCategory(final Context context) {
        super(context);
        this.context = context;
    }

    public MyPreferenceCategory(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyPreferenceCategory(final Context context, final AttributeSet attrs,
                                final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The styling runs after the default binding so that these values override whatever the
        // base class applied.
        super.onBindViewHolder(holder);

        // This relies on the category layout containing android.R.id.title; a layout without it
        // would give null here.
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        titleView.setTextColor(ViewUtils.getColor(context, R.color.tt_red_color));

        Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        titleView.setTypeface(typeface);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero padding removes the title's inset on all four sides.
        titleView.setPadding(0, 0, 0, 0);
    }
}
