// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.e;
import com.android.inputmethod.latin.common.InputWord;
import com.android.inputmethod.latin.d.a_2;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.userhistory.UserHistoryManager;
import com.android.inputmethod.latin.utils.v;

import java.util.ArrayList;

/**
 * The input method service: it creates the keyboard switcher and its input view, turns key codes
 * into edits through {@link InputLogic}, keeps the shift state with the switcher and shows the
 * typed word in the suggestion strip. Subclasses hook into the protected steps.
 */
public class l extends InputMethodService implements KeyboardActionListener, SuggestionStripView.Listener {
    /** Custom request: show the language picker. */
    public static final int CUSTOM_REQUEST_LANGUAGE = 1;
    /** Custom request: show the e-mail extension picker. */
    public static final int CUSTOM_REQUEST_EMAIL_EXTENSION = 3;
    /** How long a key preview stays after the key is released, in ms. */
    private static final int KEY_PREVIEW_DISMISS_DELAY = 70;

    /** The settings. */
    protected a_2 i_3;
    /** The application context. */
    protected Context g_3;
    /** Demo mode (from the editor's extras). */
    protected boolean e;
    /** Onboarding mode (from the editor's extras). */
    protected boolean f_3;
    /** The input method manager helper. */
    public r l_2;

    /** Receives suggestion updates and shows them. */
    public final ResultListener resultListener = new ResultListener();
    private InputLogic inputLogic;
    private e switcher;

    public l() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (g_3 == null) {
            g_3 = getApplicationContext();
        }
        l_2 = new r(this);
        com.android.inputmethod.latin.prefs.PreferencesUpgrader.upgradePreferences(
                android.preference.PreferenceManager.getDefaultSharedPreferences(this));
        inputLogic = new InputLogic(this);
        u();
        v stats = x();
        if (stats != null && settings() != null) {
            stats.a(settings().b(), l_2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ---- factory hooks and getters ----------------------------------------------------------

    /** Creates the keyboard switcher. */
    protected void u() {
        switcher = new e(this);
    }

    /** The keyboard switcher. */
    public e v() {
        return switcher;
    }

    /** Creates the statistics listener. */
    protected void w() {
    }

    /** The statistics listener, or null. */
    public v x() {
        return null;
    }

    /** The input logic (null before onCreate). */
    public InputLogic z() {
        return inputLogic;
    }

    /** The settings, or null if none were installed. */
    protected a_2 settings() {
        if (i_3 == null) {
            try {
                i_3 = a_2.a();
            } catch (IllegalStateException ex) {
                return null;
            }
        }
        return i_3;
    }

    private com.android.inputmethod.latin.d.b values() {
        a_2 s = settings();
        return s != null ? s.b() : null;
    }

    // ---- lifecycle ---------------------------------------------------------------------------

    @Override
    public View onCreateInputView() {
        return v().a(false);
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        a(attribute, restarting);
    }

    /** Input starts on a field. */
    protected void a(EditorInfo editorInfo, boolean restarting) {
        if (inputLogic != null) {
            inputLogic.startInput();
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        b(info, restarting);
    }

    /** The keyboard shows for a field: load its keyboard. */
    protected void b(EditorInfo editorInfo, boolean restarting) {
        a_2 s = settings();
        if (s != null) {
            s.e();
        }
        if (inputLogic != null) {
            inputLogic.startInput();
        }
        e sw = v();
        if (sw != null && editorInfo != null) {
            sw.a(editorInfo, values(), currentAutoCaps(), 0);
            if (sw.s() != null && values() != null) {
                sw.s().a(values().keyPreview, KEY_PREVIEW_DISMISS_DELAY);
            }
        }
        r();
        v stats = x();
        if (stats != null && editorInfo != null) {
            stats.a(editorInfo.inputType, getResources().getConfiguration().orientation, restarting);
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        b(finishingInput);
        super.onFinishInputView(finishingInput);
    }

    /** The keyboard hides. */
    protected void b(boolean finishingInput) {
        if (inputLogic != null) {
            inputLogic.b();
        }
        e sw = v();
        if (sw != null && sw.s() != null) {
            sw.s().b_();
        }
        v stats = x();
        if (stats != null) {
            stats.e();
        }
    }

    @Override
    public void onFinishInput() {
        j();
        super.onFinishInput();
    }

    /** Input ends on a field. */
    protected void j() {
        if (inputLogic != null) {
            inputLogic.b();
        }
    }

    /** Before the connection changes: commit the composing word. */
    protected void k() {
        if (inputLogic != null) {
            inputLogic.finishComposing();
        }
        r();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        if (inputLogic != null) {
            inputLogic.onSelectionMoved(newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        }
        updateShiftState();
    }

    @Override
    protected void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
        e sw = v();
        if (sw != null && getCurrentInputEditorInfo() != null) {
            sw.a(getCurrentInputEditorInfo(), values(), currentAutoCaps(), 0);
        }
        p();
    }

    /** The language or subtype changed. */
    public void p() {
    }

    /** Whether the language switch is offered (more than one language). */
    public boolean t() {
        com.android.inputmethod.latin.d.b values = values();
        return values != null && values.j.size() > 1;
    }

    // ---- key events --------------------------------------------------------------------------

    @Override
    public void a(int primaryCode, int repeatCount, boolean isSinglePointer) {
        e sw = v();
        if (sw != null) {
            sw.onPressKey(primaryCode);
        }
    }

    @Override
    public void a(int primaryCode, boolean withSliding) {
        e sw = v();
        if (sw != null) {
            sw.onReleaseKey(primaryCode);
        }
    }

    @Override
    public void a(int primaryCode, int x, int y, boolean isKeyRepeat) {
        switch (primaryCode) {
            case Key.CODE_SHIFT:
            case Key.CODE_SWITCH_ALPHA_SYMBOL:
            case Key.CODE_SYMBOL_SHIFT:
            case Key.CODE_ALPHA_FROM_EMOJI:
            case Key.CODE_EMOJI:
                break;
            case Key.CODE_LANGUAGE_SWITCH:
                a(CUSTOM_REQUEST_LANGUAGE);
                return;
            case Key.CODE_SETTINGS:
            case Key.CODE_OUTPUT_TEXT:
            case Key.CODE_UNSPECIFIED:
                return;
            default:
                if (inputLogic != null) {
                    autoCorrect(primaryCode);
                    String committed = inputLogic.onCode(primaryCode, values());
                    if (committed != null) {
                        learn(committed, true);
                        v stats = x();
                        if (stats != null) {
                            stats.a(committed, false);
                        }
                    }
                    if (primaryCode == Key.CODE_DELETE) {
                        v stats = x();
                        if (stats != null) {
                            stats.d(1);
                        }
                    }
                    v textChanged = x();
                    if (textChanged != null) {
                        textChanged.g();
                    }
                }
                break;
        }
        e sw = v();
        if (sw != null) {
            sw.onCodeInput(primaryCode, currentAutoCaps());
        }
        updateSuggestions();
    }

    @Override
    public void a(String text) {
        if (inputLogic != null) {
            inputLogic.onText(text);
        }
        updateShiftState();
        updateSuggestions();
    }

    /** A request of the keyboard to the service; the base handles none. */
    @Override
    public boolean a(int requestCode) {
        return false;
    }

    @Override
    public void a() {
    }

    @Override
    public void a(InputWord batchPointers) {
    }

    @Override
    public void b(InputWord batchPointers) {
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
    }

    // ---- suggestions -------------------------------------------------------------------------

    /** A suggestion was picked: it replaces the composing word. */
    @Override
    public void a(SuggestedWords.SuggestedWordInfo info) {
        if (inputLogic == null || info == null) {
            return;
        }
        com.android.inputmethod.latin.d.b values = values();
        inputLogic.pickWord(info.a, values == null || values.autoSpace);
        c(info.a);
        if (info.d() == null || !info.d().f_3.equals(Dictionary.TYPE_APPLICATION_DEFINED)) {
            learn(info.a, false);
        }
        updateShiftState();
        r();
    }

    /** Shows these words, or the neutral strip when there are none. */
    public void c(SuggestedWords words) {
        if (words == null || words.b()) {
            r();
        } else {
            b(words);
        }
    }

    /** Shows the neutral strip (no words). */
    public void r() {
        b(SuggestedWords.e());
    }

    /** Puts words in the suggestion strip. */
    public void b(SuggestedWords words) {
        e sw = v();
        SuggestionStripView strip = sw != null ? sw.t() : null;
        if (strip != null) {
            strip.a(words, false, false);
        }
        SuggestionStripView searchBox = sw != null ? sw.u() : null; // offers them to a search field too
        if (searchBox != null) {
            searchBox.a(words, false, false);
        }
    }

    /** A word was committed. */
    public void c(String word) {
    }

    /** A gesture word was committed. */
    public void d(String word) {
    }

    /** Computes the suggestions for the composing word and gives them to the callback. */
    public void runUpdate(int inputStyle, int sequenceNumber, DictionaryUpdate.Callback callback) {
        callback.onResult(typedWordSuggestions(inputStyle, sequenceNumber));
    }

    /** Shows updated suggestions on the main thread. */
    public final class ResultListener {
        private final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());

        public void onUpdated(final SuggestedWords words, boolean isTailBatch) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    c(words);
                }
            });
        }

        public void onCommitted(SuggestedWords words) {
            if (words != null && words.c() > 0) {
                d(words.a(0));
            }
        }
    }

    private SuggestedWords typedWordSuggestions(int inputStyle, int sequenceNumber) {
        String word = inputLogic == null ? "" : inputLogic.getComposingWord();
        com.android.inputmethod.latin.d.b values = values();
        if (word.isEmpty() || (values != null && !values.showSuggestions)) {
            return SuggestedWords.e();
        }
        SuggestedWords.SuggestedWordInfo typed = new SuggestedWords.SuggestedWordInfo(word, "",
                Integer.MAX_VALUE, SuggestedWords.SuggestedWordInfo.KIND_TYPED,
                new Dictionary.PhonyDictionary(Dictionary.TYPE_USER_TYPED), -1, -1);
        ArrayList<SuggestedWords.SuggestedWordInfo> list = new ArrayList<>();
        list.add(typed);
        for (SuggestedWords.SuggestedWordInfo info : UserHistoryManager.getInstance(this).getSuggestions(word, 0)) {
            addUnique(list, info);
        }
        for (String personal : personalWords(word)) {
            addUnique(list, new SuggestedWords.SuggestedWordInfo(personal, "", 0,
                    SuggestedWords.SuggestedWordInfo.KIND_CORRECTION, userDictionary, -1, -1));
        }
        boolean known = false;
        for (SuggestedWords.SuggestedWordInfo info : list.subList(1, list.size())) {
            known |= info.a.equalsIgnoreCase(word);
        }
        boolean willAutoCorrect = values != null && values.autoCorrect && list.size() > 1 && !known;
        return new SuggestedWords(list, null, typed, known, willAutoCorrect, false, inputStyle, sequenceNumber);
    }

    /** A separator ends an unknown word: it is replaced by the first suggestion when auto-correct is on. */
    private void autoCorrect(int code) {
        if (code <= 0 || Character.isLetterOrDigit(code) || code == '\'') {
            return;
        }
        SuggestedWords words = typedWordSuggestions(SuggestedWords.INPUT_STYLE_TYPING, 0);
        if (words.c) {
            String correction = words.a(1);
            inputLogic.pickWord(correction, false);
            learn(correction, false);
            v stats = x();
            if (stats != null) {
                stats.b(correction, false);
            }
        }
    }

    private static final Dictionary userDictionary = new Dictionary.PhonyDictionary(Dictionary.TYPE_USER);

    private static void addUnique(ArrayList<SuggestedWords.SuggestedWordInfo> list, SuggestedWords.SuggestedWordInfo info) {
        for (SuggestedWords.SuggestedWordInfo in : list) {
            if (in.a.equals(info.a)) {
                return;
            }
        }
        list.add(info);
    }

    /** The personal dictionary's words that start with the prefix. */
    private ArrayList<String> personalWords(String prefix) {
        ArrayList<String> words = new ArrayList<>();
        try (android.database.Cursor cursor = getContentResolver().query(android.provider.UserDictionary.Words.CONTENT_URI,
                new String[] {android.provider.UserDictionary.Words.WORD}, android.provider.UserDictionary.Words.WORD + " LIKE ?",
                new String[] {prefix + "%"}, android.provider.UserDictionary.Words.FREQUENCY + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
        } catch (RuntimeException ex) {
            // No personal dictionary on this device.
        }
        return words;
    }

    /** Counts a committed word in the learned-word history (typed words count more). */
    private void learn(String word, boolean typed) {
        UserHistoryManager.getInstance(this).addWord(word, typed);
    }

    private void updateSuggestions() {
        c(typedWordSuggestions(SuggestedWords.INPUT_STYLE_TYPING, 0));
    }

    public int currentAutoCaps() {
        return inputLogic == null ? 0 : inputLogic.getCurrentAutoCapsState(values());
    }

    /** Shifts the alphabet keyboard per auto-caps. */
    protected void updateShiftState() {
        e sw = v();
        if (sw != null) {
            sw.requestUpdatingShiftState(currentAutoCaps());
        }
    }
}
