/*
 * Checks the personal dictionary fragment against a user dictionary provider registered with
 * Robolectric. Before each test the provider is installed and the main looper idled, so the app's
 * start-up words are in it. The test then reads the shown list, adds a word through the field and
 * button, and removes one by long click, checking both the stored words and the list.
 */
package com.android.inputmethod.latin.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.inputmethod.latin.userdictionary.UserDictionaryActivity;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.testing.UserDictionaryProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DictionaryFragmentTest {

    @Before
    public void installUserDictionary() {
        Robolectric.setupContentProvider(UserDictionaryProvider.class, "user_dictionary");
        ShadowLooper.idleMainLooper();  // the app seeds its words at start
    }

    /**
     * Reads the adapter's items in adapter order and casts each to String, so the assertions
     * depend on the adapter holding plain words in display order.
     */
    private static List<String> shown(ListView list) {
        List<String> words = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) words.add((String) adapter.getItem(i));
        return words;
    }

    @Test
    public void listsAddsAndDeletesPersonalWords() {
        // the store page's personal dictionary card; MainActivity shows the same fragment under the same tag
        UserDictionaryActivity activity = Robolectric.buildActivity(UserDictionaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDictionaryActivity.class)
                        .putExtra("extra_screen_path", "main_screen")).setup().get();
        ViewGroup page = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("fragment_dictionary").getView();
        // Children are found by index: 0 is the word field, 1 the add button and 2 the list, so
        // reordering the fragment's layout breaks these lookups.
        ListView list = (ListView) page.getChildAt(2);
        // The expected lists are in alphabetical order; after the add and delete below, "Merhaba"
        // comes first, so the list is expected to stay sorted.
        assertEquals(Arrays.asList("Naber", "Selam", "Teşekkürler"), shown(list));

        ((EditText) page.getChildAt(0)).setText("Merhaba");
        page.getChildAt(1).performClick();
        assertTrue(DictionaryFragment.readWords(activity).contains("Merhaba"));
        // Four is the three seeded words plus the one just added.
        assertEquals(4, AppPreferences.getInstance().getPersonalDictCount());

        int position = shown(list).indexOf("Selam");
        // The listener is called directly with a null view and the index as both position and id;
        // the index is looked up by word rather than assumed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        assertFalse(DictionaryFragment.readWords(activity).contains("Selam"));
        assertEquals(Arrays.asList("Merhaba", "Naber", "Teşekkürler"), shown(list));
    }
}
