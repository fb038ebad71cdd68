// The legacy store page's personal dictionary screen (StoreActivity, extra_screen_path), written from this
// project's callers.
package com.android.inputmethod.latin.userdictionary;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.inputmethod.latin.dictionary.DictionaryFragment;
import com.zenrelio.keyboard.R;

/** Shows the personal dictionary: the same list as the main screen's dictionary page. */
public class UserDictionaryActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_placeholder);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_placeholder, new DictionaryFragment(), "fragment_dictionary").commitNow();
        }
    }
}
