// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Texts of keys for a locale (labels such as the "ABC" of the alphabet key). */
public class z {
    private final Map<String, String> texts = new HashMap<>();
    private Locale locale = Locale.getDefault();

    public z() {
        fill();
    }

    /** Uses this locale. */
    public void a(Locale locale, Context context) {
        this.locale = locale != null ? locale : Locale.getDefault();
        fill();
    }

    /** The text with this name, or the name itself. */
    public String a(String name) {
        String text = texts.get(name);
        return text != null ? text : name;
    }

    private void fill() {
        texts.clear();
        texts.put("keylabel_to_alpha", "ABC");
        texts.put("keylabel_to_symbol", "?123");
        texts.put("keylabel_to_more_symbol", "=\\<");
        texts.put("keylabel_to_phone_numeric", "123");
        texts.put("keylabel_to_phone_symbols", "*#");
        texts.put("locale", locale.toString());
    }
}
