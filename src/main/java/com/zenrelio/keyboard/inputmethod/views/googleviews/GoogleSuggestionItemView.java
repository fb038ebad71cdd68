/*
 * Inflates one row of the search suggestion list into this RelativeLayout. The text view and both
 * icon views are public fields, so the owner can fill each row, theme it and attach its own click
 * handlers per row.
 */
package com.zenrelio.keyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

public class GoogleSuggestionItemView extends RelativeLayout {
    public TextView suggestionText;
    public ImageView searchIcon;
    public ImageView downArrow;

    public GoogleSuggestionItemView(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_suggestion_google_custom_search_strip, this);

        suggestionText = findViewById(R.id.suggestion);
        searchIcon = findViewById(R.id.icon_search);
        downArrow = findViewById(R.id.icon_down_arrow);
    }

    /**
     * A null text is ignored, so the row keeps whatever text it already shows.
     */
    public void setSuggestionText(String text){
        if(text != null) {
            suggestionText.setText(text);
        }
    }

    /**
     * Both icons are tinted with MULTIPLY, which multiplies each icon pixel by the theme icon
     * color. The theme must not be null, since its spaceStyle is read directly.
     */
    public void setKeyboardTheme(final KeyboardThemeResources keyboardTheme) {
        suggestionText.setTextColor(keyboardTheme.spaceStyle.textColor);

        searchIcon.setColorFilter(keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.MULTIPLY);
        downArrow.setColorFilter(keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.MULTIPLY);
    }
}
