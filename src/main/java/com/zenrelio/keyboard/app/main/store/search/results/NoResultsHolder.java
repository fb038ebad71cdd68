/*
 * View holder for the row shown when a search finds nothing. It looks up its views and tints them
 * with the current app theme as soon as it is built, and applyTheme can repaint them later.
 */
package com.zenrelio.keyboard.app.main.store.search.results;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;

public class NoResultsHolder extends RecyclerView.ViewHolder {

    public LinearLayout background;
    public ImageView icon;
    public TextView message;

    public NoResultsHolder(View view) {
        super(view);
        background = view.findViewById(R.id.background_theme);
        icon = (ImageView) view.findViewById(R.id.icon_sad_face);
        message = (TextView) view.findViewById(R.id.no_results);

        // Must come after the lookups above, because applyTheme uses icon and message.
        applyTheme(AppThemeRepository.getInstance().getCurrentTheme());
    }

    /**
     * The icon tint and the message text both use iconColor, so they always match.
     */
    public void applyTheme(final ThemeColors colors) {
        icon.setColorFilter(colors.iconColor);
        message.setTextColor(colors.iconColor);
    }
}
