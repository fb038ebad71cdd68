package com.zenrelio.keyboard.inputmethod.panels;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.testing.KeyboardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** The translate strip, opened as the toolbar's Translate icon opens it, translating through the back end. */
@RunWith(RobolectricTestRunner.class)
public class TranslateStripTest {

    @Test
    public void typedTextIsTranslatedAndUseReplacesIt() {
        KeyboardDriver keyboard = Panels.start();
        AppPreferences.getInstance().setTranslateFromLang("en");
        AppPreferences.getInstance().setTranslateToLang("es");
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();
        keyboard.service.getKeyboardHolder().onKeyboardLayoutChanged(); // the toolbar's Translate icon
        keyboard.layOut();
        assertEquals(View.VISIBLE, input.getTranslateStripView().getVisibility());

        keyboard.type("hello world");
        TextView shown = input.getTranslateStripView().findViewById(R.id.edit_text);
        long end = System.currentTimeMillis() + 30000;
        while (!"hola mundo".equals(shown.getText().toString()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.yield();
        }
        assertEquals("hola mundo", shown.getText().toString());

        input.getTranslateStripView().findViewById(R.id.use_button).performClick();
        assertEquals("hola mundo", keyboard.text());
    }
}
