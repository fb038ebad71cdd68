/*
 * Opens the idioms panel through the strip's toolbar icon and checks three paths: tapping an idiom
 * row commits its phrase after the text already typed, the search finds an idiom by a word, and a
 * search with no match shows an empty-state row. Each test starts a keyboard with Panels.start,
 * clicks the icon and lays the views out before reading them. Search text is typed on the keyboard
 * itself and submitted with the enter key.
 */
package com.zenrelio.keyboard.inputmethod.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.Key;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.inputmethod.views.menu.LayoutIdioms;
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
        // "Hi " is typed first so the check shows the idiom is added after existing text, not in
        // its place.
        keyboard.type("Hi ");
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();
        keyboard.service.getKeyboardHolder().getSuggestionStripView().findViewById(R.id.menu_top_bar_idioms).performClick();
        keyboard.layOut();
        assertEquals(View.VISIBLE, input.getIdiomsView().getVisibility());
        TextView phrase = Panels.find(input.getIdiomsView(), R.id.phrase);
        assertNotNull("no idiom shown", phrase);
        // Whichever idiom is found first is used, so the test does not depend on which idioms are
        // loaded.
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
        keyboard.type("beans").tap(Key.CODE_ENTER); // an idiom of Food, not of the first themed category
        keyboard.layOut();
        TextView phrase = Panels.find(input.getIdiomsView(), R.id.phrase);
        assertNotNull("no idiom found", phrase);
        // For the query "beans" the first phrase shown must be this Food idiom.
        assertEquals("Spill the beans", phrase.getText().toString());
        ((View) phrase.getParent()).performClick();
        // The query went into the search field, not the document, so the document holds only "Hi "
        // followed by the idiom.
        assertEquals("Hi Spill the beans", keyboard.text());
    }

    @Test
    public void aSearchWithNoMatchShowsTheNoDataRowAndTheKeyboardStaysUp() {
        KeyboardDriver keyboard = Panels.start();
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();
        keyboard.service.getKeyboardHolder().getSuggestionStripView().findViewById(R.id.menu_top_bar_idioms).performClick();
        keyboard.layOut();
        input.getIdiomsSearchView().findViewById(R.id.search_icon).performClick();
        keyboard.type("zzqx").tap(Key.CODE_ENTER);
        keyboard.layOut();
        // the search results come first, as a page of their own: it holds no idiom, only the empty state
        ViewPager pager = input.getIdiomsView().findViewById(R.id.idioms_keyboard_pager);
        // Page 0 is the search-results page, so the pager opened onto the results.
        assertEquals(0, pager.getCurrentItem());
        TextView noResults = Panels.find(input.getIdiomsView(), R.id.no_results);
        assertNotNull("no empty state shown", noResults);
        // Compared with the string resource rather than literal text.
        assertEquals(keyboard.service.getString(R.string.no_results_found), noResults.getText().toString());
        View page = noResults;
        while (!(page instanceof LayoutIdioms)) page = (View) page.getParent();
        assertNull("an idiom shown", Panels.find(page, R.id.phrase));
        // The panel still being visible shows that enter submitted the search without closing it.
        assertEquals(View.VISIBLE, input.getIdiomsView().getVisibility());
    }
}
