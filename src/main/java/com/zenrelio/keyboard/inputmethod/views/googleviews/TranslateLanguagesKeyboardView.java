/*
 * Full-keyboard panel for picking translation languages with two ListPicker wheels, a back button
 * and a themed top bar. onFinishInflate loads the language lists and the name map, then
 * initPickers fills both pickers. A selection on either picker saves both choices to
 * AppPreferences as map keys and passes both display names to the Listener. Each time the panel
 * becomes visible it recomputes its height from the keyboard preferences and, half a second later,
 * moves the pickers back to the saved languages. The Listener must be set before any selection or
 * back press, because both call it directly.
 */
package com.zenrelio.keyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.inputmethod.latin.utils.r;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.api.ListPicker;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TranslateLanguagesKeyboardView extends BaseGoogleKeyboardView {

    private ListPicker fromPicker;
    private ListPicker toPicker;
    /**
     * Values are the display names shown in the pickers; keys are what gets saved to preferences,
     * and findKeyForValue maps a name back to its key.
     */
    private HashMap<String, String> languageNameToCode;
    private RedrawInputMethodService redrawService;
    private String[] toLanguages;
    private String[] fromLanguages;
    /**
     * Height in pixels that onMeasure uses. It starts from the stored total keyboard height and is
     * overwritten by updateLayoutHeight.
     */
    public int keyboardHeight;
    private View topBar;
    private ImageView backButton;
    private KeyboardThemeResources keyboardTheme;

    public void setRedrawService(RedrawInputMethodService redrawService) {
        this.redrawService = redrawService;
    }

    public TranslateLanguagesKeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateLanguagesKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Sets the app theme on the context passed in, before any child views are created from it.
        context.setTheme(R.style.AppTheme);
        keyboardHeight = AppPreferences.getInstance().getTotalKeyboardHeight();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        // Claims every touch that reaches this panel, so touches on its empty areas are not passed
        // on to views behind it.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call measures the children first; the panel's own size is then replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        // A height of 0 is replaced by r.a(res), the same value used for the width. Padding is
        // added on each axis: for example, 720 px with 8 px top and bottom padding measures 736 px
        // tall.
        if (keyboardHeight == 0) {
            keyboardHeight = r.a(res);
        }
        setMeasuredDimension(
                r.a(res) + getPaddingLeft() + getPaddingRight(), keyboardHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both lists and the map must be loaded before initPickers, which reads the lists right
        // away and the map on every selection.
        toLanguages = AppUtils.getSupportedLanguageNames(getContext());
        fromLanguages = AppUtils.getLanguageFromNames(getContext());
        languageNameToCode = AppUtils.getSupportedLanguageMap(getContext());

        initPickers();

        topBar = this.findViewById(R.id.topbar_lang_container);

        backButton = findViewById(R.id.translate_lang_back_button);
        // The back button only reports onLinkDismissed; the Listener decides what closing the
        // panel means.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onLinkDismissed();
            }
        });

        // Sizes the panel once after inflation; onVisibilityChanged repeats this on every show.
        updateLayoutHeight();
    }

    /**
     * Both pickers get the same handler body. Whichever one moves, the current selection of both
     * is saved and reported, so the stored pair stays in step with what the two pickers show.
     */
    public void initPickers() {

        fromPicker = (ListPicker) findViewById(R.id.lang_from_picker);
        toPicker = (ListPicker) findViewById(R.id.lang_to_picker);

        fromPicker.setOnItemSelectedListener(new ListPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final int index) {
                // Stores the key whose map value equals the selected display name. A name with no
                // matching key stores null.
                AppPreferences.getInstance().setTranslateFromLang(findKeyForValue(languageNameToCode,(String)fromPicker.getSelected()));
                AppPreferences.getInstance().setTranslateToLang(findKeyForValue(languageNameToCode,(String)toPicker.getSelected()));
                // The listener receives display names, not the keys saved just above.
                getListener().onLanguagesSelected(fromPicker.getSelected().toString(), toPicker.getSelected().toString());
            }
        });

        toPicker.setOnItemSelectedListener(new ListPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final int index) {

                AppPreferences.getInstance().setTranslateFromLang(findKeyForValue(languageNameToCode,(String)fromPicker.getSelected()));
                AppPreferences.getInstance().setTranslateToLang(findKeyForValue(languageNameToCode,(String)toPicker.getSelected()));

                getListener().onLanguagesSelected(fromPicker.getSelected().toString(), toPicker.getSelected().toString());
            }
        });

        fromPicker.setItems(new ArrayList<>(Arrays.asList(fromLanguages)), false);
        toPicker.setItems(new ArrayList<>(Arrays.asList(toLanguages)), true);
    }

    /**
     * Moves both pickers to the saved languages without scrolling. The saved keys are turned into
     * display names through the map, and one scan of toLanguages finds both; the loop stops early
     * once both are found. For example, if the saved to key maps to toLanguages[4], the to picker
     * gets index 4, and a from match at index 2 gives from index 3.
     */
    public void selectCurrentLanguages(){
        String to = AppPreferences.getInstance().getTranslateToLang();
        String from = AppPreferences.getInstance().getTranslateFromLang();

        int newToLanguageIndex = -1;
        int newLanguageIndex = -1;

        for (int i = 0; i < toLanguages.length; i++) {

            if(toLanguages[i].equals(languageNameToCode.get(to))){
                newToLanguageIndex = i;
            }

            if(from != null && toLanguages[i].equals(languageNameToCode.get(from))){
                newLanguageIndex = i;
            }
            if(newLanguageIndex != -1 && newToLanguageIndex != -1){
                break;
            }
        }

        // If the saved to language is not found, the to picker keeps its current position.
        if(newToLanguageIndex != -1){
            toPicker.setSelectedIndexWithoutScroll(newToLanguageIndex);
        }
        // The "from" list has one extra leading entry compared to the "to" list
        if(newLanguageIndex != -1){
            fromPicker.setSelectedIndexWithoutScroll(newLanguageIndex + 1);
        }else{
            // A null or unmatched from language selects entry 0.
            fromPicker.setSelectedIndexWithoutScroll(0);
        }


    }

    /**
     * Reverse lookup by a linear scan of the map. It returns the first matching key in HashMap
     * iteration order, which is unspecified if two keys share a value, and returns null if nothing
     * matches. The value must not be null, because equals is called on it.
     */
    public String findKeyForValue(HashMap<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Runs whenever this panel or one of its ancestors changes visibility. On VISIBLE, the height
     * is recomputed at once, but the picker selection is restored 500 ms later on the current
     * thread's Looper.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            updateLayoutHeight();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TranslateLanguagesKeyboardView.this.selectCurrentLanguages();
                }
            }, 500);

        }
    }

    /**
     * Height rules, in pixels: normally the screen keyboard height plus one suggestion strip; with
     * the numbers row on, the total keyboard height plus the strip instead; with the numbers row
     * off and arrow keys on, an arrows row is added. For example, a screen height of 600 and a
     * strip of 120 give 720, and an arrows row of 80 makes 800.
     */
    private void updateLayoutHeight() {
        final Resources res = getContext().getResources();
        final int newKeyboardHeight;
        int suggestionStripHeight = res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        newKeyboardHeight = AppPreferences.getInstance().getScreenKeyboardHeight() + suggestionStripHeight;
        keyboardHeight = newKeyboardHeight;

        // The cast requires the parent to have given this view FrameLayout.LayoutParams; other
        // params throw ClassCastException.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (AppPreferences.getInstance().isNumbersRowEnabled()) {
            keyboardHeight = AppPreferences.getInstance().getTotalKeyboardHeight();
            keyboardHeight += suggestionStripHeight;
        }

        if (!AppPreferences.getInstance().isNumbersRowEnabled() && AppPreferences.getInstance().isArrowsKeyEnabled()) {
            keyboardHeight += res.getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
        }

        params.height = keyboardHeight;
        // Gravity BOTTOM keeps the panel pinned to the bottom of its parent frame as its height
        // changes.
        params.gravity = Gravity.BOTTOM;
        FrameLayout.LayoutParams parentParams = params;

        // Setting the params again and requesting layout makes the parent apply the new height;
        // onMeasure also reads keyboardHeight.
        setLayoutParams(parentParams);
        invalidate();

        this.requestLayout();
    }

    @Override
    public Listener getListener() {
        return (Listener) super.getListener();
    }

    /**
     * The instanceof test fails only for null, so passing null throws IllegalArgumentException
     * instead of clearing the listener.
     */
    @Override
    public void setListener(final Listener listener) {
        if (listener instanceof Listener) {
            super.setListener(listener);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Must run after onFinishInflate, since backButton and topBar are looked up there. SRC_ATOP
     * paints the icon color over the drawable's opaque pixels, and the top bar background takes
     * the theme background color.
     */
    public void setKeyboardTheme(final KeyboardThemeResources keyboardTheme) {
        this.keyboardTheme = keyboardTheme;

        final PorterDuffColorFilter mColorFilter = new PorterDuffColorFilter(this.keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);

        if (backButton.getDrawable() != null) {
            backButton.getDrawable().setColorFilter(mColorFilter);
        }

        ViewUtils.tintBackground(topBar, this.keyboardTheme.spaceStyle.backgroundColor);
    }
}
