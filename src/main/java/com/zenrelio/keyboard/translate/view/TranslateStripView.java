/*
 * A translation strip shown above the keyboard. It inflates its layout, wires four clickable views
 * to a single onClick dispatcher, and labels the language pickers from stored language codes
 * through a code-to-name map. Text arrives through setTextToTranslate, and the use button passes
 * it to the TranslateListener. attachService must run before any click, because the click paths
 * read the input method service. hide puts the placeholder string back, and onClick compares
 * against that string before sending.
 */
package com.zenrelio.keyboard.translate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.listeners.TextLinkListener;
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.UiHelper;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.HashMap;

public class TranslateStripView extends ConstraintLayout implements View.OnClickListener {


    public interface TranslateListener extends TextLinkListener {
        void onTranslateRequested(String text);

    }

    private TextView inputText;
    private View background;
    private TextView useButton;
    private TextView fromLanguageText;
    private TextView toLanguageText;
    private ImageView swapButton;

    /**
     * Stays null until setTranslateListener is called. sendTranslation checks for null, but the
     * two language-picker handlers call it without a check.
     */
    private TranslateListener listener;

    private RedrawInputMethodService inputMethodService;

    private HashMap<String, String> languageMap;

    /**
     * Stored separately from inputText, so hide resets the visible placeholder but leaves this
     * value in place.
     */
    private String textToTranslate;

    public TranslateStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.translate_strip, this);
        background = findViewById(R.id.background);
        inputText = findViewById(R.id.edit_text);
        useButton = findViewById(R.id.use_button);
        fromLanguageText = findViewById(R.id.translate_from);
        toLanguageText = findViewById(R.id.translate_to);
        swapButton = findViewById(R.id.icon_swap_languages);

        useButton.setOnClickListener(this);
        fromLanguageText.setOnClickListener(this);
        toLanguageText.setOnClickListener(this);
        swapButton.setOnClickListener(this);

        languageMap = AppUtils.getSupportedLanguageMap(getContext());
        // Preferences hold language codes and the map turns them into display names. A code that
        // is missing from the map gives a null label.
        fromLanguageText.setText(languageMap.get(AppPreferences.getInstance().getTranslateFromLang()));
        toLanguageText.setText(languageMap.get(AppPreferences.getInstance().getTranslateToLang()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.icon_swap_languages:
                swapLanguages();
                break;
            case R.id.translate_from:
                openFromLanguages();
                break;
            case R.id.translate_to:
                openToLanguages();
                break;
            case R.id.use_button:
                // The placeholder text marks an empty strip, so the button does nothing while it
                // is showing. This relies on hide and the layout both using the same string
                // resource.
                if ( !inputText.getText().toString().equals(inputMethodService.getResources().getString(R.string.translate_text_will_be_here))) {
                    sendTranslation();
                }
                break;
        }
    }

    private void sendTranslation(){
        // Requires a listener and a non-empty string. A null or "" value set through
        // setTextToTranslate is silently ignored.
        if (listener != null && textToTranslate != null && !textToTranslate.equals("")) {

            // --- Journey: Day 9 triggered on translation ---
            if (AppPreferences.getInstance().getJourneyCurrentDay() == 8
                    && AppPreferences.getInstance().getJourneyUnlockDay() == 9) {
                // This block runs only when the journey's current day is 8 and its unlock day is
                // 9. It marks day 9 complete, schedules day 10 to unlock at midnight, and shows
                // the day-9 notification before the translation request goes out.
                DayAlarmScheduler scheduler = new DayAlarmScheduler();
                scheduler.markDayCompleted(9);
                scheduler.scheduleMidnightUnlock(getContext(), 10);
                UiHelper.showJourneyNotification(getContext(),
                        getContext().getString(R.string.journey_day_9_title),
                        getContext().getString(R.string.journey_day_9_text));
            }

            listener.onTranslateRequested(textToTranslate);
        }
    }

    private void openFromLanguages(){
        // Both picker handlers set capsLocked on the keyboard's state controller and then call
        // onAppendCancelled. They open no picker in this class.
        inputMethodService.getKeyboardHolder().getStateController().capsLocked = true;
        listener.onAppendCancelled();
    }

    private void openToLanguages(){
        inputMethodService.getKeyboardHolder().getStateController().capsLocked = true;
        listener.onAppendCancelled();
    }

    private void swapLanguages(){
        // Swapping the on-screen labels and the stored codes together keeps the labels in line
        // with the preferences used on the next initViews.
        String text1 = fromLanguageText.getText().toString();
        fromLanguageText.setText(toLanguageText.getText().toString());
        toLanguageText.setText(text1);

        String from = AppPreferences.getInstance().getTranslateFromLang();
        String to = AppPreferences.getInstance().getTranslateToLang();
        AppPreferences.getInstance().setTranslateFromLang(to);
        AppPreferences.getInstance().setTranslateToLang(from);
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        ViewUtils.applyBackground(background, theme.spaceStyle.background);
        useButton.setTextColor(theme.spaceStyle.textColor);
        fromLanguageText.setTextColor(theme.spaceStyle.textColor);
        toLanguageText.setTextColor(theme.spaceStyle.textColor);
    }

    /**
     * Supplies the service that onClick and the picker handlers use, and makes the strip visible.
     */
    public void attachService(RedrawInputMethodService redrawInputMethodService) {
        inputMethodService = redrawInputMethodService;
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
        inputText.setText(getContext().getString(R.string.translate_text_will_be_here));
    }

    public void setTextToTranslate(String text) {
        textToTranslate = text;
        inputText.setText(text);
    }

    /**
     * Changes only the labels. The stored translate-from and translate-to preferences stay as they
     * are.
     */
    public void setLanguages(String from, String to) {
        fromLanguageText.setText(from);
        toLanguageText.setText(to);
    }

    public void setTranslateListener(TranslateListener listener) {
        this.listener = listener;
    }
}
