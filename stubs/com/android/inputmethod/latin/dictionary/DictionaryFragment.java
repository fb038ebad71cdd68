// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.dictionary;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.UserDictionary;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** The personal dictionary: the words of the system user dictionary in a list. */
public class DictionaryFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                readWords(inflater.getContext())));
        return list;
    }

    /** The words of the user dictionary, sorted. */
    public static List<String> readWords(android.content.Context context) {
        List<String> words = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                new String[] {UserDictionary.Words.WORD}, null, null, UserDictionary.Words.WORD)) {
            while (cursor != null && cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
        } catch (RuntimeException ex) {
            // No user dictionary provider on this device.
        }
        return words;
    }
}
