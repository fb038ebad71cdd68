package com.zenrelio.keyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.d;
import com.zenrelio.keyboard.testing.KeyboardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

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
}
