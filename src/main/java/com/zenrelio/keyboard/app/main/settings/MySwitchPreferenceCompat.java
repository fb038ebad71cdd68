/*
 * Switch preference drawn with the custom_preference layout, which every constructor sets, and
 * with its title restyled and its dividers removed when bound. Each tap is reported to
 * AnalyticsTracker. onClick lets the base class update the checked state first, then logs the
 * preference key together with the resulting state.
 */
package com.zenrelio.keyboard.app.main.settings;

import android.content.Context;
import android.graphics.Typeface;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;

public class MySwitchPreferenceCompat extends SwitchPreferenceCompat {

    public MySwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.custom_preference);
    }

    public MySwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.custom_preference);
    }

    public MySwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.custom_preference);
    }

    public MySwitchPreferenceCompat(Context context) {
        super(context);
        setLayoutResource(R.layout.custom_preference);
    }

    /* (non-Javadoc)
     * @see androidx.preference.SwitchPreferenceCompat#onBindViewHolder(androidx.preference.PreferenceViewHolder)
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        TextView title = view.itemView.findViewById(android.R.id.title);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // As in the other preferences, this cast requires the title's parent in custom_preference
        // to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)title.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        title.setLayoutParams(params);
        title.setPadding(0, 0, 0, 0);
        // With both turned off, no divider is drawn above or below this row.
        view.setDividerAllowedAbove(false);
        view.setDividerAllowedBelow(false);
    }

    @Override
    protected void onClick() {
        // The base onClick flips the checked state only if the change listener accepts the new
        // value, so isChecked below reads the state after the tap. For example, a switch going
        // from off to on logs 1, while a rejected change logs the unchanged state.
        super.onClick();

        if (isChecked()) {
            AnalyticsTracker.getInstance().logEvent(getKey(), 1);
        } else {
            AnalyticsTracker.getInstance().logEvent(getKey(), 0);
        }
    }
}
