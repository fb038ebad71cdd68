package com.zenrelio.keyboard.inputmethod.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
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
        keyboard.service.getKeyboardHolder().getSuggestionStripView().findViewById(R.id.menu_top_bar_idioms).performClick();
        keyboard.layOut();
        assertEquals(View.VISIBLE, input.getIdiomsView().getVisibility());
        TextView phrase = Panels.find(input.getIdiomsView(), R.id.phrase);
        assertNotNull("no idiom shown", phrase);
        String idiom = phrase.getText().toString();
        ((View) phrase.getParent()).performClick();
        assertEquals("Hi " + idiom, keyboard.text());
    }

    @Test
    public void theSearchFindsIdiomsByTheTypedWordAndATapInsertsOne() {
        KeyboardDriver keyboard = Panels.start();
        keyboard.type("Hi ");
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();
        keyboard.service.getKeyboardHolder().getSuggestionStripView().findViewById(R.id.menu_top_bar_idioms).performClick();
        keyboard.layOut();
        input.getIdiomsSearchView().findViewById(R.id.search_icon).performClick(); // the expanding search
        keyboard.type("cat").tap(Key.CODE_ENTER);
        keyboard.layOut();
        TextView phrase = Panels.find(input.getIdiomsView(), R.id.phrase);
        assertNotNull("no idiom found", phrase);
        assertEquals("Let the cat out of the bag", phrase.getText().toString());
        ((View) phrase.getParent()).performClick();
        assertEquals("Hi Let the cat out of the bag", keyboard.text());
    }
}
