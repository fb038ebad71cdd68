/*
 * Exercises the translate strip. It sets the source and target languages through the
 * AppPreferences singleton and then opens the strip from the toolbar's Translate icon. The first
 * test types into the host field and waits for the strip's edit_text to show the back end's
 * translation. It then taps use_button and checks that the field's whole text was replaced, also
 * with the cursor placed inside the text. The second test opens the language wheels from the
 * strip's "to" label, taps French on the target wheel, and checks the preference, the label and
 * the translation that follows.
 */
package com.zenrelio.keyboard.inputmethod.panels;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.testing.KeyboardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/** The translate strip, opened as the toolbar's Translate icon opens it, translating through the back end. */
@RunWith(RobolectricTestRunner.class)
public class TranslateStripTest {

    @Test
    public void typedTextIsTranslatedAndUseReplacesIt() {
        KeyboardDriver keyboard = Panels.start();
        // The languages are set before the strip is opened.
        AppPreferences.getInstance().setTranslateFromLang("en");
        AppPreferences.getInstance().setTranslateToLang("es");
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();
        keyboard.inputView.findViewById(R.id.menu_top_bar_translate).performClick();
        keyboard.layOut();
        assertEquals(View.VISIBLE, input.getTranslateStripView().getVisibility());

        // Unlike the search panels, the strip leaves typing in the host field, and that is the
        // text it translates.
        keyboard.type("hello world");
        TextView shown = input.getTranslateStripView().findViewById(R.id.edit_text);
        // The translation comes back asynchronously, so the test polls instead of asserting right
        // away.
        await(() -> "hola mundo".equals(shown.getText().toString()));

        input.getTranslateStripView().findViewById(R.id.use_button).performClick();
        assertEquals("hola mundo", keyboard.text());

        // with the cursor inside the text, all of it is translated and replaced
        keyboard.type(" hello ");
        // The field now holds "hola mundo hello " (17 characters). Position 10 puts the cursor
        // just after "hola mundo", in the middle of the text.
        keyboard.field.setSelection(10);
        await(() -> shown.getText().toString().startsWith("hola mundo hola"));
        // Only the start of the translation is checked, so its exact full text is read back here
        // and compared after use.
        String translation = shown.getText().toString();
        input.getTranslateStripView().findViewById(R.id.use_button).performClick();
        assertEquals(translation, keyboard.text());
    }

    @Test
    public void aLanguagePickedOnTheWheelIsTheOneTranslatedTo() {
        KeyboardDriver keyboard = Panels.start();
        AppPreferences.getInstance().setTranslateFromLang("en");
        AppPreferences.getInstance().setTranslateToLang("es");
        // The input area shows, as InputMethodService.updateInputViewShown shows it with the keyboard (wheels fill then).
        keyboard.service.getWindow().findViewById(android.R.id.inputArea).setVisibility(View.VISIBLE);
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();
        keyboard.inputView.findViewById(R.id.menu_top_bar_translate).performClick();
        keyboard.layOut();
        TextView to = input.getTranslateStripView().findViewById(R.id.translate_to);
        // Tapping the "to" label opens the languages view with its two wheels.
        to.performClick();
        keyboard.layOut();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the wheels turn to the languages chosen
        assertEquals(View.VISIBLE, input.getTranslateLanguagesView().getVisibility());

        ListView wheel = input.getTranslateLanguagesView().findViewById(R.id.lang_to_picker).findViewById(R.id.listview);
        // This is a linear scan of the adapter for the row whose toString is "French".
        int french = 0;
        while (!"French".equals(wheel.getAdapter().getItem(french).toString())) {
            french++;
        }
        // The row view is built from the adapter itself. Position and id are both the row index,
        // so the click reaches the list's item-click listener as a real tap would.
        wheel.performItemClick(wheel.getAdapter().getView(french, null, wheel), french, french); // a tap on its row
        // The wheel stores the language's code, not its display name, while the label shows the
        // name.
        assertEquals("fr", AppPreferences.getInstance().getTranslateToLang());
        assertEquals("French", to.getText().toString());

        keyboard.inputView.findViewById(R.id.menu_top_bar_translate).performClick(); // back to the strip
        keyboard.layOut();
        keyboard.type("good morning");
        TextView shown = input.getTranslateStripView().findViewById(R.id.edit_text);
        // The new target language is used, because the same English input now comes back in
        // French.
        await(() -> "bon matin".equals(shown.getText().toString()));
    }
}
