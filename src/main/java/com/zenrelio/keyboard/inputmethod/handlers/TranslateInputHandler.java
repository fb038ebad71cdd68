/*
 * Wires the translate strip, suggestion strip, language picker and talk-type view to this handler,
 * and serves their callbacks. Each call to shouldShowTranslate restarts a two-second countdown.
 * When the countdown finishes with the strip visible, the text around the cursor is sent to the
 * network translate API on a background thread, and the first result is posted back and shown in
 * the strip. On input start and on selection change, it builds an InputMethodSubtype from the
 * selected language and a locale-to-extra-value table loaded in onInit, registers it, and switches
 * to it after a 200 ms delay. It also computes window insets from the heights of the visible
 * panels, and maps link-append callbacks to panel switches.
 */
package com.zenrelio.keyboard.inputmethod.handlers;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.googleapi.LocationRetreivedListener;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.listeners.AppendLinkListener;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.inputmethod.views.googleviews.BaseGoogleKeyboardView;
import com.zenrelio.keyboard.inputmethod.views.googleviews.SuggestionActionListener;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyboardView;
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.language.LanguageManager;
import com.zenrelio.keyboard.translate.view.TranslateStripView;
import com.zenrelio.keyboard.utils.SystemUtils;
import com.zenrelio.keyboard.utils.UiHelper;

import com.zenrelio.keyboard.models.response.BaseResponse;
import com.zenrelio.keyboard.net.NetService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class TranslateInputHandler extends BaseInputHandler implements LocationRetreivedListener, AppPreferences.PreferenceChangeCallback, AppendLinkListener, BaseGoogleKeyboardView.Listener, SuggestionActionListener, TranslateStripView.TranslateListener
{
    /**
     * Static, so shared by all instances. It is filled in onInit from resource pairs; before that,
     * every lookup returns null.
     */
    private static final HashMap<String, String> localeExtraValues = new HashMap<>();

    private int composingLength;
    private String textAroundCursor;
    /**
     * True from the first start of the countdown until onFinish. It chooses between
     * cancel-and-restart and a plain start.
     */
    private boolean timerRunning;
    private Handler handler = new Handler();
    /**
     * Holds the most recently posted subtype switch, so onDestroy can remove it from the handler.
     */
    private Runnable pendingSwitch;

    /**
     * Runs 2000 ms with 1000 ms ticks. The translating label is set at most once per run, on the
     * first tick, because labelPending is cleared there and reset only in onFinish.
     */
    private CountDownTimer translatingTimer = new CountDownTimer(2000L, 1000L)
    {
        private boolean labelPending = true;
        public void onTick(long l)
        {
            if (labelPending)
            {
                // The label appears only if the strip is visible and Wi-Fi or mobile data is
                // connected.
                if (getService().getKeyboardHolder().isTranslateStripVisible() && SystemUtils.isWifiOrMobileConnected(getContext2()))
                {
                    getService().getKeyboardHolder().getInputView().getTranslateStripView().setTextToTranslate(getContext2().getResources().getString(R.string.translating_label));
                }

                labelPending = false;
            }
        }

        public void onFinish()
        {
            // Resetting both flags lets the next run show the label again and makes the next
            // shouldShowTranslate do a plain start.
            labelPending = true;
            timerRunning = false;
            if (getService().getKeyboardHolder().isTranslateStripVisible())
            {
                translateAroundCursor();
            }
        }
    };

    public TranslateInputHandler(RedrawInputMethodService service)
    {
        super(service);
    }

    public static InputMethodSubtype createInputSubtype(Context context) {
        // Falls back to "en" when no language is selected.
        String locale = (LanguageManager.getInstance().getSelectedLanguage() != null)?LanguageManager.getInstance().getSelectedLanguage().getId():"en";

        // Null when the locale has no entry in the table or onInit has not run yet.
        String languageTag = lookupExtraValue(locale);

        InputMethodSubtype subtype;

        // InputMethodSubtypeBuilder exists only from API 19. Older versions use the constructor,
        // which takes the same values: name resource, no icon, locale, mode, extra value, not
        // auxiliary, and overriding implicit subtypes.
        if (android.os.Build.VERSION.SDK_INT < 19)
        {
            subtype = new InputMethodSubtype(R.string.app_name, 0, locale, "keyboard", languageTag, false, true);
        }
        else
        {
            InputMethodSubtype.InputMethodSubtypeBuilder builder = new InputMethodSubtype.InputMethodSubtypeBuilder();
            builder.setIsAsciiCapable(true);
            builder.setOverridesImplicitlyEnabledSubtype(true);
            builder.setSubtypeLocale(locale);
            builder.setSubtypeMode("keyboard");
            builder.setSubtypeNameResId(R.string.app_name);
            builder.setSubtypeExtraValue(languageTag);
            builder.setIsAuxiliary(false);

            subtype = builder.build();
        }

        return subtype;
    }

    private static String lookupExtraValue(String localeString) {
        if (localeExtraValues == null) {
            return null;
        }

        return localeExtraValues.get(localeString);
    }

    @Override
    public void onInit() {
        super.onInit();

        String[] localeToExtraValue = getContext2().getResources().getStringArray(R.array.subtype_locale_to_extra_value_map);

        // Reads the flat array as locale/extra pairs. With an odd length the last item is skipped;
        // for example, 5 items give pairs (0,1) and (2,3). Repeat calls overwrite the same keys.
        for (int i = 0; i < (localeToExtraValue.length - 1); i += 2) {
            String locale = localeToExtraValue[i];
            String extraValue = localeToExtraValue[i + 1];

            localeExtraValues.put(locale, extraValue);
        }

        AppPreferences.getInstance().addCallback(this);
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting)
    {
        super.onStartInput(editorInfo, restarting);
        updateInputSubtype();
    }

    @Override
    public void onStartInputView(EditorInfo finalAttribute, boolean restarting)
    {
        super.onStartInputView(finalAttribute, restarting);
        updateVoiceState();
    }

    @Override
    public void a(String typedChar)
    {
        super.a(typedChar);
    }

    @Override
    public void onLinkEdited()
    {
        getService().getKeyboardHolder().showTopPanel();
    }

    @Override
    public void onLinkDismissed()
    {
        getService().getKeyboardHolder().showEmojiPanel();
    }

    @Override
    public void onAppendCancelled()
    {
        getService().getKeyboardHolder().showSearchPanel();
        // Cancelling an append returns to the search panel and also resets the keyboard view's
        // state.
        getService().getKeyboardHolder().getKeyboardView().resetKeyboardState();
    }

    @Override
    public void onLinkInserted()
    {
        getService().getKeyboardHolder().showTalkTypePanel();
    }

    @Override
    public void onLinkRemoved()
    {
        getService().getKeyboardHolder().showMainKeyboard();
    }

    @Override
    public boolean shouldShowTranslate()
    {
        // Debounce: every call restarts the full two seconds, so translation runs only after two
        // seconds with no further call. The timer restarts even when the strip is hidden.
        if (timerRunning)
        {
            translatingTimer.cancel();
            translatingTimer.start();
        }
        else
        {
            timerRunning = true;
            translatingTimer.start();
        }

        if (getService().getKeyboardHolder().isTranslateStripVisible())
        {
            return true;
        }

        return false;
    }

    @Override
    public void onAppendStarted()
    {
        getService().getKeyboardHolder().d();
    }

    @Override
    public void onAppendFinished()
    {
        getService().getKeyboardHolder().getInputView().getTranslateLanguagesView().setVisibility(View.GONE);
    }

    @Override
    public void computeInsets(InputMethodService.Insets outInsets)
    {
        // The height left above the keyboard is the total input view height minus every visible
        // panel. Example: 1200 − 700 keyboard − 120 suggestions − 0 numbers − 0 giphy − 80 arrows
        // − 160 translate = 140.
        int stripHeight = getService().getKeyboardHolder().getInputView().getHeight();
        int keyboardHeight = AppPreferences.getInstance().getScreenKeyboardHeight();
        int mainSuggestionsHeight = getService().getKeyboardHolder().getSuggestionStripView().getHeight();
        int giphyHeight = getService().getKeyboardHolder().isGiphyResultsVisible()?getService().getKeyboardHolder().getInputView().getGiphyResultsRootView().getHeight():0;
        int arrowHeight = getService().getKeyboardHolder().isArrowsVisible()?getContext2().getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height):0;
        // The translate strip reserves twice the arrows dimension.
        int translateArrowHeight = getService().getKeyboardHolder().isTranslateStripVisible()?getContext2().getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height)*2:0;
        int nethisHeight = getService().getKeyboardHolder().isNumbersVisible()?getService().getKeyboardHolder().getInputView().getNumbersView().getHeight():0;

        int viewHeight = stripHeight - keyboardHeight - mainSuggestionsHeight - nethisHeight - giphyHeight - arrowHeight - translateArrowHeight;

        // The same leftover height is given to the suggestion strip as room for more suggestions.
        getService().getKeyboardHolder().getSuggestionStripView().setMoreSuggestionsHeight(viewHeight);

        int screenWidth = getService().getMaxWidth();
        int bottomHeight = 100;

        int inputHeight;

        // With shift locked, the touchable region starts at the top, so the whole view takes
        // touches. Otherwise it starts at viewHeight, and touches above it reach the app.
        if (getService().getKeyboardHolder().getStateController().shiftLocked)
        {
            inputHeight = 0;
        }
        else
        {
            inputHeight = viewHeight;
        }

        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
        // The region extends 100 px below the view's height.
        outInsets.touchableRegion.set(0, inputHeight,  screenWidth, stripHeight + bottomHeight);
        outInsets.contentTopInsets = viewHeight;
        outInsets.visibleTopInsets = viewHeight;

    }

    @Override
    public void setupInputView(RedrawInputView inputView)
    {
        // This handler registers itself as the listener on four views. The emoji and sticker views
        // receive the service directly.
        getService().getKeyboardHolder().getInputView().getTranslateStripView().setTranslateListener(this);
        getService().getKeyboardHolder().getSuggestionStripView().setListener(this);
        getService().getKeyboardHolder().getTranslateLanguagesView().setListener(this);
        getService().getKeyboardHolder().getTalkTypeView().setListener(this);
        inputView.getEmojiView().setInputMethodService(getService());
        inputView.getStickersView().setInputMethodService(getService());
    }

    @Override
    public void onSelectionChanged()
    {
        updateInputSubtype();
    }

    private void updateInputSubtype()
    {
        final InputMethodSubtype subtype = createInputSubtype(getService());
        // The token comes from the IME window's attributes and is captured now for use by the
        // delayed switch.
        final android.os.IBinder token = getService().getWindow().getWindow().getAttributes().token;
        getService().getKeyboardView().setAdditionalSubtypes(new InputMethodSubtype[]{subtype});
        pendingSwitch = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    getService().getKeyboardView().switchToSubtype(token, subtype);
                }
                catch (RuntimeException ignore) {
                }
            }

        };

        // switch to the subtype after a short delay
        handler.postDelayed(pendingSwitch, 200);
    }

    @Override
    public void onTranslateRequested(String termToTranslate)
    {
        {
            // Ignores null and the translating placeholder, so the placeholder text is never
            // committed.
            if (termToTranslate == null || termToTranslate.equals(getContext2().getResources().getString(R.string.translating_label)))
            {
                return;
            }
            final InputConnection connection = getService().getCurrentInputConnection();
            if (connection == null) {
                return;
            }

            final ExtractedTextRequest request = new ExtractedTextRequest();
            // Token 0 with flags 0 asks for a one-off snapshot of the field, without monitoring.
            request.token = 0;
            final ExtractedText text = connection.getExtractedText(request, 0);
            if (text == null) {
                return;
            }

            int selectionStart = text.selectionStart;
            // The whole field around the cursor is replaced. Example: "hello world" with the
            // cursor at 11 and composingLength 0 deletes 11 chars before and 0 after, then commits
            // the translation.
            int deletedRange = selectionStart - composingLength;
            connection.setSelection(selectionStart, selectionStart);
            final CharSequence afterCursor = connection.getTextAfterCursor(9999, 0);
            connection.deleteSurroundingText(deletedRange, afterCursor == null ? 0 : afterCursor.length());
            connection.commitText(termToTranslate, 1);

            // Clears suggestions computed for the text that was just replaced.
            getService().resetSuggestions();
        }
    }

    public void commitText(String commitText)
    {
        if (commitText == null)
        {
            return;
        }

        final InputConnection connection = getService().getCurrentInputConnection();
        if (connection == null) {
            return;
        }

        final ExtractedTextRequest request = new ExtractedTextRequest();
        request.token = 0;
        // The extracted text is only checked for null. A field that cannot report its text gets
        // nothing committed.
        final ExtractedText text = connection.getExtractedText(request, 0);
        if (text == null) {
            return;
        }

        connection.commitText(commitText, 1);
    }

    @Override
    public void onPreferenceChanged(int resId)
    {
        if (getService().getKeyboardHolder().getKeyboardView() == null) {
            return;
        }

        // Only the swipe preference is handled; the gesture settings are re-read and pushed to the
        // keyboard view.
        if (resId == R.string.pref_key_swipe)
        {
            com.android.inputmethod.latin.d.b settings = com.android.inputmethod.latin.d.a_2.a().b();
            getService().getKeyboardHolder().getKeyboardView().setGestureSettings(settings.t, settings.u);
        }
    }

    private void translateAroundCursor()
    {
        final InputConnection connection = getService().getCurrentInputConnection();
        if (connection == null) {
            return;
        }

        final ExtractedTextRequest request = new ExtractedTextRequest();
        request.token = 0;
        final ExtractedText text = connection.getExtractedText(request, 0);

        if (text == null) {
            return;
        }

        // Example: selectionStart 5 with composingLength 0 reads 5 chars before the cursor and up
        // to 9999 after. At 0 or below, the strip shows the placeholder instead.
        int beforeCursor = text.selectionStart - composingLength;

        if (beforeCursor > 0)
        {
            CharSequence textBefore = getService().getCurrentInputConnection().getTextBeforeCursor(beforeCursor, 0);
            CharSequence textAfter = getService().getCurrentInputConnection().getTextAfterCursor(9999, 0);
            textAroundCursor = (textBefore == null ? "" : textBefore.toString()) + (textAfter == null ? "" : textAfter.toString());

            String translateFromValue = AppPreferences.getInstance().getTranslateFromLang();
            String translateToValue = AppPreferences.getInstance().getTranslateToLang();

            // A null or empty source language means auto-detect; requestTranslation then sends ""
            // as the source.
            boolean isDetect = (translateFromValue == null || translateFromValue.equals(""));
            requestTranslation(textAroundCursor, translateFromValue, translateToValue, isDetect);
        }
        else
        {
            getService().getKeyboardHolder().getInputView().getTranslateStripView().setTextToTranslate(getContext2().getString(R.string.translate_text_will_be_here));
        }
    }



    public void requestTranslation(String textToTranslate, String translateFromLangValue, String translateToLangValue, boolean detectLanguage)
    {
        if (textToTranslate == null || textToTranslate.equals(""))
        {
            return;
        }
        final String source = detectLanguage ? "" : translateFromLangValue;
        // The blocking network call runs off the calling thread. Failures are logged and leave
        // translated null.
        new Thread(() -> {
            String translated = null;
            try {
                BaseResponse<String> answer = NetService.getApi(NetService.ApiType.DIRECT, getContext2())
                        .translate(textToTranslate, source, translateToLangValue).execute().body();
                translated = answer != null ? answer.getData() : null;
            } catch (IOException | RuntimeException e) {
                android.util.Log.w("TranslateInputHandler", "translation failed", e);
            }
            final List<String> results = translated == null ? null : java.util.Collections.singletonList(translated);
            // The handler was created with the handler object, so the result is delivered on the
            // looper of the constructing thread. A null result leaves the strip unchanged.
            handler.post(() -> onSuggestionsLoaded(results, textToTranslate));
        }).start();
    }

    private void updateVoiceState()
    {
        RedrawKeyboardView keyboardView = getService().getKeyboardHolder().getKeyboardView();
        if (keyboardView != null)
        {
            boolean voiceEnabled = com.android.inputmethod.latin.d.a_2.a().b().k;
            keyboardView.setVoiceEnabled(voiceEnabled);
        }
    }

    @Override
    public void onSuggestionClicked(String translatedText, String forTerm)
    {
        getService().getKeyboardHolder().getInputView().getTranslateStripView().setTextToTranslate(translatedText);
    }

    @Override
    public void onSuggestionsLoaded(List<String> translatedResults, String forQuery)
    {
        // Only the first translation is shown; a null list changes nothing.
        if (translatedResults != null)
        {
            String translatedText = translatedResults.get(0);
            getService().getKeyboardHolder().getInputView().getTranslateStripView().setTextToTranslate(translatedText);
        }
    }

    @Override
    public void onLanguagesSelected(String toLanguage, String fromLanguage)
    {
        getService().getKeyboardHolder().getInputView().getTranslateStripView().setLanguages(toLanguage, fromLanguage);
    }

    @Override
    public void onLocationRetrieved(String locationAddress, String locationCoordinates)
    {
        // Commits the address and coordinates separated by a space, through the same null and
        // connection checks as commitText.
        commitText(locationAddress + " " + locationCoordinates);

        // Only on day 6 with day 7 unlockable: marks day 7 complete, schedules the unlock for day
        // 8 and posts the day-7 notification.
        if (AppPreferences.getInstance().getJourneyCurrentDay() == 6 && AppPreferences.getInstance().getJourneyUnlockDay() == 7)
        {
            DayAlarmScheduler dayAlarmScheduler = new DayAlarmScheduler();
            dayAlarmScheduler.markDayCompleted(7);

            dayAlarmScheduler.scheduleMidnightUnlock(getService(), 8);
            UiHelper.showJourneyNotification(getService(), getService().getString(R.string.journey_day_7_title), getService().getString(R.string.journey_day_7_text));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Removes the last posted subtype switch, so it does not run after the handler is
        // destroyed.
        if (pendingSwitch != null) {
            handler.removeCallbacks(pendingSwitch);
        }
    }
}
