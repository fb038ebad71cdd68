package com.zenrelio.keyboard;

import static org.junit.Assert.assertEquals;

import com.zenrelio.keyboard.testing.KeyboardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the keyboard on a text field, types the text of -Dtext (default "Hello, world") by
 * touching its keys and prints what the field holds.
 */
@RunWith(RobolectricTestRunner.class)
public class TypeOnKeyboard {


    @Test
    public void typesTheTextIntoTheField() {
        // Pass -Dtext to the JVM to type other text. The check fails unless the field ends up
        // holding exactly that text.
        String text = System.getProperty("text", "Hello, world");
        KeyboardDriver keyboard = KeyboardDriver.start();
        keyboard.type(text);
        System.out.println("The field holds: " + keyboard.text());
        assertEquals(text, keyboard.text());
    }
}
