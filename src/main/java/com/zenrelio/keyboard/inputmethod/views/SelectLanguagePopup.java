/*
 * Presents the keyboard's languages as a horizontally scrolling strip above a key and reports the
 * item at the scroll position when the finger lifts. setLanguages builds the strip: one TextView
 * tagged with its Language per entry, plus a trailing "more" item with no tag. showForKey places
 * the popup and, once it is laid out, scrolls the current language into view. handleTouch turns
 * finger movement into scrolling, and on release or cancel asks getCenteredItem which item is
 * chosen, passing a Language to the Listener or signalling cancellation for the untagged item.
 * textColor, typeface and textSize feed both item creation and the alpha-based emphasis in
 * updateTextStyles.
 */
package com.zenrelio.keyboard.inputmethod.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.LocaleHelper;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyboardView;
import com.zenrelio.keyboard.language.Language;
import com.zenrelio.keyboard.language.LanguageManager;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup for choosing a keyboard language, shown above a key.
 */
public class SelectLanguagePopup extends PopupWindow {
    private final RedrawKeyboardView keyboardView;
    private final int itemWidth;
    private final int textSize;
    private final View background;
    private final ImageView leftArrow;
    private final ImageView rightArrow;
    private final HorizontalScrollView scrollView;
    private final LinearLayout container;
    private final int[] location = new int[2];
    /**
     * Copy of the list given to setLanguages, in the same order as the strip items.
     */
    private final List<Language> languages = new ArrayList<>();

    /**
     * Last x seen during a move; 0 means no earlier move in this gesture.
     */
    private float lastTouchX;
    /**
     * Replaced by applyTheme; items built later pick it up in createItemView.
     */
    private int textColor=Color.RED;
    /**
     * Kept so that items created after setTypeface use it too.
     */
    private Typeface typeface;

    /**
     * Represents the listener for language options popups.
     */
    public interface Listener {
        /**
         * Called when option is selected.
         *
         * @param language selected language.
         */
        void onLanguageSelected(Language language);
        /**
         * Called when option is cancelled.
         */
        void onSelectionCancelled();
    }
    private Listener listener;

    /**
     * Constructor.
     */
    public SelectLanguagePopup(Context context, RedrawKeyboardView keyboardView) {
        setContentView(View.inflate(context, R.layout.kbd_lang_popup, null));

        setWidth(context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_width));
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_height));

        View contentView = getContentView();
        this.keyboardView = keyboardView;

        background = contentView.findViewById(R.id.background);
        leftArrow = (ImageView) contentView.findViewById(R.id.left_arrow);
        rightArrow = (ImageView) contentView.findViewById(R.id.right_arrow);
        scrollView = (HorizontalScrollView) contentView.findViewById(R.id.languages_scroll_view);
        container = (LinearLayout) contentView.findViewById(R.id.languages_container);
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_item_width);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_item_text_size);
    }

    /**
     * Sets languages to display.
     */
    public void setLanguages(List<Language> languages, int selectedLanguage) {
        // Rejects a null or empty list and an index outside it; selectedLanguage is only checked
        // here, because showForKey takes the scroll target from LanguageManager.
        if (languages == null || languages.size() < 1 || selectedLanguage < 0 ||
                selectedLanguage >= languages.size()) {
            throw new IllegalArgumentException();
        }

        this.languages.clear();
        this.languages.addAll(languages);

        // Rebuilds every item, so each new item takes the current textColor and typeface in
        // createItemView.
        container.removeAllViews();
        for (Language language : this.languages) {
            container.addView(createLanguageItem(language));
        }
        // The more item goes last and has no tag, which notifySelection treats as a cancellation.
        container.addView(createMoreItem());
        // Closes any popup that is showing; showForKey must be called again to display the rebuilt
        // strip.
        dismiss();
    }

    /**
     * Sets option listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Applies keyboard theme.
     */
    public void applyTheme(KeyboardThemeResources themeResources) {
        try {
            // Any failure while reading the theme, such as a background whose constant state is
            // null, drops to the white and black fallback in the catch.
            textColor = themeResources.keyColors.keyTextColors.getDefaultColor();
            if (themeResources.buttonStyle.background != null) {
                // newDrawable from the constant state gives the popup its own drawable rather than
                // the theme's instance.
                ViewUtils.setBackground(background, themeResources.buttonStyle.background.getConstantState().newDrawable());
            }
            // MULTIPLY tints both arrow images with the theme's text colour.
            leftArrow.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            rightArrow.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            for (int i = 0; i < container.getChildCount(); i++) {
                ((TextView) container.getChildAt(i)).setTextColor(textColor);
            }
            getContentView().invalidate();
        } catch (final Exception ex){
            // Fallback styling: white background, with black arrows and item text.
            background.setBackgroundColor(Color.WHITE);
            leftArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            rightArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            for (int i = 0; i < container.getChildCount(); i++) {
                ((TextView) container.getChildAt(i)).setTextColor(Color.BLACK);
            }
            getContentView().invalidate();
        }
    }

    /**
     * Shows the popup above the given key and select option.
     */
    public void showForKey(Key key) {
        keyboardView.getLocationInWindow(location);
        // Same placement as the e-mail popup: the popup is centred horizontally on the key and its
        // bottom sits at key.J() in window coordinates.
        int x = key.I() + location[0] - (getWidth() - key.G()) / 2;
        int y = key.J() + location[1] - getHeight();

        showAtLocation(keyboardView, Gravity.NO_GRAVITY, x, y);
        // Posted so the scroll offset is computed after layout, when the children have measured
        // widths.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                Language selectedLanguage = LanguageManager.getInstance().getSelectedLanguage();
                int selectedIndex = indexOfLanguage(selectedLanguage);
                float scrollX = 0.0f;
                // Widths 100, 120 and 80 with the target at index 2 and a 300-wide viewport give
                // 220 + (80 - 300) / 2 = 110.
                for (int i = 0; i < selectedIndex; i++) {
                    scrollX += container.getChildAt(i).getMeasuredWidth();
                }
                scrollX += (container.getChildAt(selectedIndex).getMeasuredWidth() - scrollView.getMeasuredWidth()) / 2;
                // Clamped at 0 when the items before the target are narrower than the overhang, as
                // always happens for the first item in a wider viewport.
                if (scrollX < 0) {
                    scrollX = 0;
                }
                scrollView.setScrollX((int) scrollX);
                // Re-emphasises whichever item getCenteredItem reports after the scroll.
                updateTextStyles();
            }
        });
    }

    /**
     * Sends tap location to change selected option.
     */
    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The first move only records x and does not scroll; a touch at exactly x 0 is
                // treated the same way.
                if (lastTouchX != 0.0f) {
                    // Scrolls by twice the finger travel, in the opposite direction: a last x of
                    // 200 and a new x of 180 give scrollBy(40, 0).
                    scrollView.scrollBy(((int) (lastTouchX - event.getX())) * 2, 0);
                    updateTextStyles();
                }
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so that the next gesture starts without an earlier x.
                lastTouchX = 0.0f;
                notifySelection();
                dismiss();
                break;
        }
    }

    private void notifySelection() {
        if (listener == null) {
            return;
        }
        // The untagged more item gives null here, which leads to onSelectionCancelled.
        Language language = (Language) getCenteredItem().getTag();
        if (language != null) {
            listener.onLanguageSelected(language);
            // Logs the chosen language's name after the listener has been told.
            AnalyticsTracker.getInstance().logLanguageSelected(language.getName());
        } else {
            listener.onSelectionCancelled();
        }
    }

    /**
     * Sets the typeface for the popup.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTypeface(typeface);
        }
    }

    /**
     * Dims every item to half the alpha of textColor, then restores full alpha on the centered
     * item; both use the same text size.
     */
    private void updateTextStyles() {

        int newAlpha = Color.alpha(textColor);
        int red = Color.red(textColor);
        int green = Color.green(textColor);
        int blue = Color.blue(textColor);

        for (int i = 0; i < container.getChildCount(); i++) {
            TextView textView = (TextView) container.getChildAt(i);
            textView.setTextColor(Color.argb((int) (0.5f * newAlpha), red, green, blue));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        TextView centeredItem = getCenteredItem();
        centeredItem.setTextColor(Color.argb(newAlpha, red, green, blue));
        centeredItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Returns the first item whose horizontal midpoint is at or right of the scroll offset: with
     * items 100 and 120 wide at x 0 and 100 and a scrollX of 110, the first midpoint (50) fails
     * and the second (160) is chosen.
     */
    private TextView getCenteredItem() {
        int scrollX = scrollView.getScrollX();
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView textView = (TextView) container.getChildAt(i);
            if (textView.getX() + textView.getWidth() / 2 >= scrollX) {
                return textView;
            }
        }
        // If no item qualifies, the middle child is returned.
        return (TextView) container.getChildAt(container.getChildCount() / 2);
    }

    /**
     * Compares against each item's tag; the more item's null tag never matches, and a language
     * that is not found yields index 0.
     */
    private int indexOfLanguage(Language language) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (language.equals(((TextView) container.getChildAt(i)).getTag())) {
                return i;
            }
        }
        return 0;
    }

    private TextView createMoreItem() {
        String more;
        try {
            // Looks the label up in the app language set in AppPreferences, and falls back to the
            // keyboard view's own context if that throws.
            Context localizedContext = LocaleHelper.updateResources(keyboardView.getContext(), AppPreferences.getInstance().getAppLanguage());
            more = localizedContext.getResources().getString(R.string.kbd_more);
        } catch (Exception ex) {
            more = keyboardView.getContext().getString(R.string.kbd_more);
        }
        return createItemView(more, true);
    }

    private TextView createLanguageItem(Language language) {
        TextView textView = createItemView(language.getName(), false);
        textView.setTag(language);
        return textView;
    }

    private TextView createItemView(String title, boolean isMore) {
        float density = keyboardView.getContext().getResources().getDisplayMetrics().density;
        // Rounds dp to pixels: at density 2, 12dp gives 24px and 60dp gives 120px.
        int padding = (int) (12 * density + 0.5f);
        int moreAdditionalPadding = (int) (60 * density + 0.5f);
        TextView textView = new TextView(keyboardView.getContext());
        textView.setText(title);
        // Long language names are capped at itemWidth.
        textView.setMaxWidth(itemWidth);
        // Only the more item gets the larger right padding.
        textView.setPadding(padding, 0, isMore ? moreAdditionalPadding : padding, 0);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTypeface(typeface);
        return textView;
    }
}
