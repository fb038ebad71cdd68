package com.zenrelio.keyboard.inputmethod.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.testing.KeyboardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The idioms panel, opened as the toolbar's Idioms icon opens it. */
@RunWith(RobolectricTestRunner.class)
public class IdiomsPanelTest {

    @Test
    public void tappingAnIdiomInsertsIt() {
        KeyboardDriver keyboard = Panels.start();
        keyboard.type("Hi ");
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();
        keyboard.service.getKeyboardHolder().showTalkTypePanel(); // the toolbar's Idioms icon
        keyboard.layOut();
        assertEquals(View.VISIBLE, input.getIdiomsView().getVisibility());
        TextView phrase = Panels.find(input.getIdiomsView(), R.id.phrase);
        assertNotNull("no idiom shown", phrase);
        String idiom = phrase.getText().toString();
        ((View) phrase.getParent()).performClick();
        assertEquals("Hi " + idiom, keyboard.text());
    }
}
