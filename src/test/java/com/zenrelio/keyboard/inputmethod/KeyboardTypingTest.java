package com.zenrelio.keyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.d;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.language.Language;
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


    private static KeyboardDriver plainField() {
        return KeyboardDriver.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
    }

    @Test
    public void lettersSpaceAndDelete() {
        KeyboardDriver keyboard = plainField();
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
        keyboard.tap(Key.CODE_SHIFT).tap(Key.CODE_SHIFT);
        assertEquals(d.ELEMENT_ALPHABET_SHIFT_LOCKED, keyboard.keyboard().a.e);
        keyboard.tap("C").tap("D").tap(Key.CODE_SHIFT).tap("e");
        assertEquals("ok AbCDe", keyboard.text());
    }

    @Test
    public void symbolsAndBack() {
        KeyboardDriver keyboard = plainField();
        keyboard.tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
        assertFalse(keyboard.keyboard().isAlphabet());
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
        keyboard.field.setOnEditorActionListener((view, actionId, event) -> actions.add(actionId));
        keyboard.type("Hi").tap(Key.CODE_ENTER);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(EditorInfo.IME_ACTION_SEND), actions);
        assertEquals("Hi", keyboard.text());
    }

    @Test
    public void longPressTypesAMoreKey() {
        KeyboardDriver keyboard = plainField();
        keyboard.type("x").longPress('e');
        assertEquals(2, keyboard.text().length());
        assertTrue(keyboard.text(), "3\u00e8\u00e9\u00ea\u00eb".indexOf(keyboard.text().charAt(1)) >= 0);
    }

    @Test
    public void languagePopupSwitchesTheLanguage() {
        KeyboardDriver keyboard = plainField();
        LanguageManager languages = LanguageManager.getInstance();
        for (Language language : languages.getLanguages()) {
            languages.setLanguageEnabled(language, true);
        }
        keyboard.startInput();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("tr_Q", languages.getSelectedLanguage().getId());
        assertEquals("tr", keyboard.service.getKeyboardView().getCurrentSubtype().a().getLanguage());
        keyboard.find("\u0130");
        // a slip of the finger keeps the language
        keyboard.longPress(Key.CODE_SPACE, -5, 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("tr_Q", languages.getSelectedLanguage().getId());
        // the popup shows one language at a time and scrolls twice as far as the finger slides
        int popupWidth = keyboard.service.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_width);
        keyboard.longPress(Key.CODE_SPACE, -popupWidth, 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("en_US", languages.getSelectedLanguage().getId());
        assertEquals("en", keyboard.service.getKeyboardView().getCurrentSubtype().a().getLanguage());
        // and the keys are the English ones
        assertTrue(keyboard.keyboard().b().stream().noneMatch(key -> "\u0130".equals(key.c())));
    }

    @Test
    public void keyPressVibratesOnlyWithVibrationOn() {
        AppPreferences.getInstance().setVibration(0f);
        KeyboardDriver keyboard = plainField();
        Vibrator vibrator = (Vibrator) keyboard.service.getSystemService(Context.VIBRATOR_SERVICE);
        keyboard.type("a");
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        // the settings' vibration slider at half: 50 of 100 ms
        AppPreferences.getInstance().setVibration(0.5f);
        ShadowLooper.idleMainLooper();
        keyboard.type("b");
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }
}
