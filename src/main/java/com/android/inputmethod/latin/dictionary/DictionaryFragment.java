// The app's personal dictionary screen (ProfileFragment once named it com.android.inputmethod.latin.f.b), written
// from this project's callers.
package com.android.inputmethod.latin.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.UserDictionary;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.inputmethod.compat.UserDictionaryCompatUtils;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

/** The personal dictionary: the words of the system user dictionary in a list; adds a word, a long press deletes one. */
public class DictionaryFragment extends Fragment {
    /**
     * Backs the word list; the add and long-press handlers both refill it through refresh.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        // The layout is built in code: the input field, the OK button, then the list below them.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        root.addView(input);
        Button add = new Button(context);
        add.setText(android.R.string.ok);
        root.addView(add);
        ListView list = new ListView(context);
        // The first set of words is read synchronously from the user dictionary provider while the
        // view is created.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, readWords(context));
        list.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list take whatever height the field and button
        // leave.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        add.setOnClickListener(v -> {
            // Surrounding whitespace is trimmed, and a blank entry does nothing.
            String word = input.getText().toString().trim();
            if (!word.isEmpty()) {
                // The word is added with the value 250; the two nulls are passed to the compat
                // helper as they are.
                UserDictionaryCompatUtils.addWord(context, word, 250, null, null);
                // Journey day 8 is completed by adding a word to the personal dictionary
                if (AppPreferences.getInstance().getJourneyCurrentDay() == 7 &&
                        AppPreferences.getInstance().getJourneyUnlockDay() == 8) {
                    // Both checks must hold (current day 7 and unlock day 8); otherwise adding a
                    // word only updates the list.
                    DayAlarmScheduler scheduler = new DayAlarmScheduler();
                    // Marks day 8 done and schedules the day 9 unlock before the notification is
                    // shown.
                    scheduler.markDayCompleted(8);
                    scheduler.scheduleMidnightUnlock(context, 9);
                    UiHelper.showJourneyNotification(context,
                            context.getString(R.string.journey_day_8_title),
                            context.getString(R.string.journey_day_8_text));
                }
                // Clearing the field and then refreshing makes both the list and the stored count
                // include the new word.
                input.setText("");
                refresh(context);
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            // Every row whose word equals the pressed item is deleted, so all copies of that word
            // in the provider go at once.
            context.getContentResolver().delete(UserDictionary.Words.CONTENT_URI,
                    UserDictionary.Words.WORD + "=?", new String[] {adapter.getItem(position)});
            refresh(context);
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });
        return root;
    }

    /**
     * Rebuilds the adapter contents from the provider; called after each add or delete.
     */
    private void refresh(Context context) {
        adapter.clear();
        adapter.addAll(readWords(context));
        // The count is written only here, so it changes after an add or delete but not when the
        // screen first opens.
        AppPreferences.getInstance().setPersonalDictCount(adapter.getCount());
    }

    /** The words of the user dictionary, sorted. */
    public static List<String> readWords(android.content.Context context) {
        // Needs only a context, so it can be called without a fragment instance.
        List<String> words = new ArrayList<>();
        // Only the WORD column is requested, sorted by word. Try-with-resources closes the cursor
        // and skips the close when query returns null.
        try (Cursor cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                new String[] {UserDictionary.Words.WORD}, null, null, UserDictionary.Words.WORD)) {
            // A null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
        } catch (RuntimeException ex) {
            // No user dictionary provider on this device.
        }
        // Empty when no provider exists or the query throws.
        return words;
    }
}
