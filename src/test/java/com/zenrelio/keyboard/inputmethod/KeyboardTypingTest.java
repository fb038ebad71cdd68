/*
 * Robolectric tests that type into a text field through a KeyboardDriver, which taps, long-presses
 * and slides over keys and reads back the field's text. They cover letters and delete, shift and
 * caps lock, the symbol layouts, the enter key's editor action, and long-press more keys. They
 * also cover the space-bar language popup, the email domain popup on the @ key, key previews,
 * symbol hints and key vibration. Preferences are changed before the keyboard is started, or
 * followed by an idle and a new input start, so the keyboard reads them again.
 */
package com.zenrelio.keyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.d;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyPreview;
import com.zenrelio.keyboard.language.LanguageManager;
import com.zenrelio.keyboard.testing.KeyboardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The keyboard typing into a text field, touched key by key. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTypingTest {


    /**
     * A plain text field with no editor action, so enter stays a plain enter key.
     */
    private static KeyboardDriver plainField() {
        return KeyboardDriver.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
    }

    @Test
    public void lettersSpaceAndDelete() {
        KeyboardDriver keyboard = plainField();
        // Delete removes one character; here that is the trailing o.
        keyboard.type("Hi yo").tap(Key.CODE_DELETE);
        assertEquals("Hi y", keyboard.text());
        keyboard.tap(Key.CODE_DELETE).tap(Key.CODE_DELETE);
        assertEquals("Hi", keyboard.text());
    }

    @Test
    public void shiftOnceThenCapsLock() {
        KeyboardDriver keyboard = plainField();
        keyboard.type("ok ");
        keyboard.tap(Key.CODE_SHIFT).tap("A").tap("b");
        // After one shift types a capital A, the next letter goes back to lowercase. Two shifts in
        // a row then lock the capitals.
        keyboard.tap(Key.CODE_SHIFT).tap(Key.CODE_SHIFT);
        assertEquals(d.ELEMENT_ALPHABET_SHIFT_LOCKED, keyboard.keyboard().a.e);
        // C and D stay capital under the lock. One shift releases it, so e is lowercase: "ok
        // AbCDe".
        keyboard.tap("C").tap("D").tap(Key.CODE_SHIFT).tap("e");
        assertEquals("ok AbCDe", keyboard.text());
    }

    @Test
    public void symbolsAndBack() {
        KeyboardDriver keyboard = plainField();
        keyboard.tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
        assertFalse(keyboard.keyboard().isAlphabet());
        // Symbol shift switches to the shifted symbols page, where = is typed.
        keyboard.tap("1").tap("#").tap(Key.CODE_SYMBOL_SHIFT).tap("=");
        assertEquals(d.ELEMENT_SYMBOLS_SHIFTED, keyboard.keyboard().a.e);
        keyboard.tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
        assertTrue(keyboard.keyboard().isAlphabet());
        keyboard.type("a");
        assertEquals("1#=a", keyboard.text());
    }

    @Test
    public void enterPerformsTheFieldsAction() {
        KeyboardDriver keyboard = KeyboardDriver.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        final List<Integer> actions = new ArrayList<>();
        // The listener records each action id; add always returns true, which marks the action
        // handled.
        keyboard.field.setOnEditorActionListener((view, actionId, event) -> actions.add(actionId));
        keyboard.type("Hi").tap(Key.CODE_ENTER);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(EditorInfo.IME_ACTION_SEND), actions);
        // Enter ran the field's send action and inserted no line break.
        assertEquals("Hi", keyboard.text());
    }

    @Test
    public void longPressTypesAMoreKey() {
        KeyboardDriver keyboard = plainField();
        keyboard.type("x").longPress('e');
        assertEquals(2, keyboard.text().length());
        // The second character must be one of the more keys the long press on e offers.
        assertTrue(keyboard.text(), "3\u00e8\u00e9\u00ea\u00eb".indexOf(keyboard.text().charAt(1)) >= 0);
    }

    @Test
    public void languagePopupSwitchesTheLanguage() {
        KeyboardDriver keyboard = plainField();
        LanguageManager languages = LanguageManager.getInstance();
        // Settings' languages page: Türkçe (QWERTY) and English on, Türkçe (Turkish) off
        languages.setLanguageEnabled(languages.getLanguages().get(1), false);
        keyboard.startInput();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("tr_Q", languages.getSelectedLanguage().getId());
        assertEquals("tr", keyboard.service.getKeyboardView().getCurrentSubtype().a().getLanguage());
        // The selected layout must have this key; later the English layout is checked to have no
        // key labelled with it.
        keyboard.find("\u0130");
        // a shift loads the keyboard again with the engine's settings values
        keyboard.tap(Key.CODE_SHIFT);
        // a slip of the finger keeps the language
        keyboard.longPress(Key.CODE_SPACE, -5, 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("tr_Q", languages.getSelectedLanguage().getId());
        // the popup shows one language at a time and scrolls twice as far as the finger slides: half its width to the next
        int popupWidth = keyboard.service.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_width);
        keyboard.type("tea"); // in the middle of a word: it stays as typed
        // The popup scrolls twice the finger's distance, so half its width reaches the next
        // language, English.
        keyboard.longPress(Key.CODE_SPACE, -popupWidth / 2, 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("en_US", languages.getSelectedLanguage().getId());
        keyboard.type("s");
        // The half-typed word is kept across the switch, and the new layout's s is appended:
        // "teas".
        assertEquals("teas", keyboard.text());
        assertEquals("en", keyboard.service.getKeyboardView().getCurrentSubtype().a().getLanguage());
        // and the keys are the English ones, the space bar and the popup show both languages
        assertTrue(keyboard.keyboard().b().stream().noneMatch(key -> "\u0130".equals(key.c())));
        keyboard.tap(Key.CODE_SHIFT);
        assertTrue(keyboard.drawnTexts().contains("<  English  >"));
        LinearLayout popup = shadowOf(keyboard.service.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.languages_container);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < popup.getChildCount(); i++) {
            items.add(((TextView) popup.getChildAt(i)).getText().toString());
        }
        // The popup lists the two enabled languages and then the entry for more languages.
        assertEquals(List.of("T\u00fcrk\u00e7e (QWERTY)", "English (QWERTY)", "More languages"), items);
    }

    @Test
    public void holdingAtTypesTheChosenEmailDomain() {
        KeyboardDriver keyboard = KeyboardDriver.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                EditorInfo.IME_ACTION_NEXT);
        keyboard.type("lena.k");
        // the popup stacks @yahoo.com, @hotmail.com, @gmail.com above the @ key, one key high each: slide to the middle one
        int keyHeight = keyboard.find('@').H();
        int padding = (int) keyboard.service.getResources().getDimension(R.dimen.kbd_theme_horizontal_padding);
        // The first entry sits one key height above the @ key and the second two heights up, plus
        // the theme's padding, so the slide picks the middle entry.
        keyboard.longPress('@', 0, -2 * keyHeight - padding);
        assertEquals("lena.k@hotmail.com", keyboard.text());
    }

    @Test
    public void keyPreviewAndSymbolHintsFollowTheSettings() {
        AppPreferences.getInstance().setPreviewEnabled(false);
        AppPreferences.getInstance().setSymbolsHints(false);
        KeyboardDriver keyboard = plainField();
        keyboard.showWindow();
        assertFalse(previewShowsOnPress(keyboard));
        assertFalse(keyboard.drawnTexts().contains("1"));

        AppPreferences.getInstance().setPreviewEnabled(true);
        AppPreferences.getInstance().setSymbolsHints(true);
        // The changed settings are applied, and the new input start reloads the keyboard with
        // them.
        ShadowLooper.idleMainLooper();
        keyboard.startInput();
        assertTrue(previewShowsOnPress(keyboard));
        // the top row's digits in the keys' corners
        assertTrue(keyboard.drawnTexts().contains("1"));
    }

    /** Holds the first key: whether a key preview shows in the keyboard's window meanwhile. */
    private static boolean previewShowsOnPress(KeyboardDriver keyboard) {
        Key key = keyboard.keyboard().b().get(0);
        int x = key.I() + key.G() / 2;
        int y = key.J() + key.H() / 2;
        keyboard.touch(MotionEvent.ACTION_DOWN, x, y);
        ArrayList<View> previews = new ArrayList<>();
        // All views in the keyboard's window showing the pressed key's label are collected; only a
        // shown one inside a RedrawKeyPreview counts as a preview.
        keyboard.keyboardView().getRootView().findViewsWithText(previews, key.c(), View.FIND_VIEWS_WITH_TEXT);
        boolean shown = previews.stream().anyMatch(view -> view.getParent() instanceof RedrawKeyPreview && view.isShown());
        // The key is released before returning, so the next touch starts a fresh press.
        keyboard.touch(MotionEvent.ACTION_UP, x, y);
        return shown;
    }

    @Test
    public void keyPressVibratesOnlyWithVibrationOn() {
        AppPreferences.getInstance().setVibration(0f);
        KeyboardDriver keyboard = plainField();
        Vibrator vibrator = (Vibrator) keyboard.service.getSystemService(Context.VIBRATOR_SERVICE);
        keyboard.type("a");
        // With vibration at 0, a key press does not vibrate at all.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        // the settings' vibration slider at half: 50 of 100 ms
        AppPreferences.getInstance().setVibration(0.5f);
        // The new vibration setting is picked up before the next key press.
        ShadowLooper.idleMainLooper();
        keyboard.type("b");
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }
}
