// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.keyboard.Key;

/**
 * Turns codes into edits: letters and digits build the composing word, space, punctuation and
 * enter commit it, delete removes one character (of the word or before the cursor).
 */
public class InputLogic {
    /** The connection to the editor. */
    public final RichInputConnection f;
    /** The editor must be read again (the window was shown anew). */
    public boolean h;
    /** The gesture points of the word being typed. */
    public final WordHistory wordHistory = new WordHistory();
    /** The words shown when an update finds none. */
    public SuggestedWords emptyResult = SuggestedWords.e();
    private final StringBuilder composing = new StringBuilder();
    private boolean lastWasAutoSpace;
    private int lastCode;

    public InputLogic(InputMethodService service) {
        f = new RichInputConnection(service);
    }

    /** The word being composed. */
    public String getComposingWord() {
        return composing.toString();
    }

    /** Input starts on a field; as LatinIME's restart, a word being composed stays in the field as typed. */
    public void startInput() {
        finishComposing();
        lastWasAutoSpace = false;
        lastCode = 0;
        h = false;
    }

    /** Input ends: the composing word is committed as it is. */
    public void b() {
        finishComposing();
        lastWasAutoSpace = false;
    }

    /** Forgets the composing state (the editor keeps its text). */
    public void a(boolean alsoResetLastComposedWord) {
        finishComposing();
        if (alsoResetLastComposedWord) {
            lastCode = 0;
            lastWasAutoSpace = false;
        }
    }

    /** Commits the composing word as typed; returns it. */
    public String finishComposing() {
        String word = composing.toString();
        if (composing.length() > 0) {
            InputConnection ic = f.get();
            if (ic != null) {
                ic.finishComposingText();
            }
            composing.setLength(0);
        }
        return word;
    }

    /**
     * One code: a character, space, enter or delete. Returns the committed word when the code
     * ended one, else null.
     */
    public String onCode(int code, com.android.inputmethod.latin.d.b settings) {
        InputConnection ic = f.get();
        if (ic == null) {
            return null;
        }
        String committed = null;
        if (code == Key.CODE_DELETE) {
            delete(ic);
            lastWasAutoSpace = false;
        } else if (code == Key.CODE_ENTER) {
            committed = finishComposing();
            enter(ic);
            lastWasAutoSpace = false;
        } else if (code == Key.CODE_SPACE) {
            committed = finishComposing();
            if (lastWasAutoSpace) {
                lastWasAutoSpace = false;
            } else if (settings != null && settings.doubleSpacePeriod && lastCode == Key.CODE_SPACE
                    && isAfterWordAndSpace(ic)) {
                ic.deleteSurroundingText(1, 0);
                ic.commitText(". ", 1);
            } else {
                ic.commitText(" ", 1);
            }
        } else if (code > 0 && (Character.isLetterOrDigit(code) || code == '\'' || Character.getType(code) == Character.NON_SPACING_MARK)
                && isComposingAllowed()) {
            composing.appendCodePoint(code);
            ic.setComposingText(composing, 1);
            lastWasAutoSpace = false;
        } else if (code > 0) {
            committed = finishComposing();
            String text = new String(Character.toChars(code));
            if (code == ',' && settings != null && settings.spaceAfterComma) {
                text = ", ";
                lastWasAutoSpace = true;
            } else {
                lastWasAutoSpace = false;
            }
            ic.commitText(text, 1);
        }
        lastCode = code;
        return TextUtils.isEmpty(committed) ? null : committed;
    }

    /** A text (a more key, an emoji, a suggestion): committed after the composing word. */
    public void onText(String text) {
        InputConnection ic = f.get();
        if (ic == null || text == null) {
            return;
        }
        finishComposing();
        ic.commitText(text, 1);
        lastWasAutoSpace = false;
        lastCode = 0;
    }

    /** Replaces the composing word with a picked word, followed by a space when asked. */
    public void pickWord(String word, boolean autoSpace) {
        InputConnection ic = f.get();
        if (ic == null || word == null) {
            return;
        }
        if (composing.length() > 0) {
            ic.setComposingText(word, 1);
            ic.finishComposingText();
            composing.setLength(0);
        } else {
            ic.commitText(word, 1);
        }
        if (autoSpace) {
            ic.commitText(" ", 1);
            lastWasAutoSpace = true;
        }
        lastCode = 0;
    }

    /** The cursor moved away from the composing word: keep its text and forget it. */
    public void onSelectionMoved(int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        if (composing.length() > 0
                && (candidatesStart < 0 || newSelStart != newSelEnd || newSelEnd != candidatesEnd)) {
            finishComposing();
        }
    }

    /** Caps mode for the next character, per the auto-cap setting and the editor. */
    public int getCurrentAutoCapsState(com.android.inputmethod.latin.d.b settings) {
        if (settings == null || !settings.autoCap) {
            return 0;
        }
        EditorInfo info = f.editorInfo();
        InputConnection ic = f.get();
        if (info == null || ic == null) {
            return 0;
        }
        int type = info.inputType;
        if ((type & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return 0;
        }
        int variation = type & InputType.TYPE_MASK_VARIATION;
        if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI
                || variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
            return 0;
        }
        int capFlags = type & (InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (capFlags == 0) {
            capFlags = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        if (composing.length() > 0) {
            return (capFlags & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0 ? capFlags : 0;
        }
        CharSequence before = ic.getTextBeforeCursor(256, 0);
        if (before == null) {
            return 0;
        }
        return TextUtils.getCapsMode(before, before.length(), capFlags);
    }

    /** As LatinIME: no composing word where it offers no suggestions (passwords, e-mail addresses). */
    private boolean isComposingAllowed() {
        EditorInfo info = f.editorInfo();
        if (info == null) {
            return true;
        }
        int cls = info.inputType & InputType.TYPE_MASK_CLASS;
        int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        return cls == InputType.TYPE_CLASS_TEXT
                && (info.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0
                && variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                && variation != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }

    private boolean isAfterWordAndSpace(InputConnection ic) {
        CharSequence before = ic.getTextBeforeCursor(2, 0);
        return before != null && before.length() == 2 && before.charAt(1) == ' '
                && Character.isLetterOrDigit(before.charAt(0));
    }

    private void delete(InputConnection ic) {
        if (composing.length() > 0) {
            int end = composing.length();
            int start = composing.offsetByCodePoints(end, -1);
            composing.delete(start, end);
            if (composing.length() > 0) {
                ic.setComposingText(composing, 1);
            } else {
                ic.commitText("", 1);
            }
            return;
        }
        CharSequence selected = ic.getSelectedText(0);
        if (!TextUtils.isEmpty(selected)) {
            ic.commitText("", 1);
            return;
        }
        CharSequence before = ic.getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(before)) {
            // Nothing we can see: let the editor handle a delete key.
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            return;
        }
        int n = before.length() == 2 && Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1;
        ic.deleteSurroundingText(n, 0);
    }

    private void enter(InputConnection ic) {
        EditorInfo info = f.editorInfo();
        if (info != null) {
            int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
            boolean multiLine = (info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
            boolean noEnterAction = (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
            if (!multiLine && !noEnterAction && action != EditorInfo.IME_ACTION_NONE
                    && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
                ic.performEditorAction(action);
                return;
            }
        }
        ic.commitText("\n", 1);
    }

    /** The gesture points of the word being typed. */
    public static final class WordHistory {
        private com.android.inputmethod.latin.common.InputWord points;

        public void add(com.android.inputmethod.latin.common.InputWord pointers) {
            points = pointers;
        }

        public com.android.inputmethod.latin.common.InputWord get() {
            return points;
        }
    }
}
