/*
 * Plain preference row using the custom_preference layout. When bound, its title gets a medium
 * sans-serif face, a 16sp size, a color from resources and zeroed margins and padding. Each
 * constructor routes through setContext, which keeps the context for the color lookup and sets the
 * layout.
 */
package com.zenrelio.keyboard.app.main.settings;

import android.content.Context;
import android.graphics.Typeface;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.utils.ViewUtils;

public class SimpleTextPreference extends Preference {

    /**
     * Kept for resolving the title color at bind time.
     */
    private Context     context;

    public SimpleTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setContext(context);
    }

    public SimpleTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    public SimpleTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    /* (non-Javadoc)
     * @see androidx.preference.Preference#onBindViewHolder(androidx.preference.PreferenceViewHolder)
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        TextView title = view.itemView.findViewById(android.R.id.title);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // The color is applied only when a context was stored; otherwise the title keeps the color
        // from the layout.
        if (context != null) {
            title.setTextColor(ViewUtils.getColor(context, R.color.text_black));
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The cast requires custom_preference to place the title in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)title.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        title.setLayoutParams(params);
        title.setPadding(0, 0, 0, 0);
    }

    /**
     * Shared constructor step, so every constructor stores the context and sets the same layout.
     */
    private void setContext(Context context) {
        this.context = context;
        setLayoutResource(R.layout.custom_preference);
    }
}
