// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/** The current input subtype: its locale and the system subtype behind it (may be null). */
public class s {
    private final Locale locale;
    private final InputMethodSubtype subtype;

    public s(Locale locale, InputMethodSubtype subtype) {
        this.locale = locale != null ? locale : Locale.getDefault();
        this.subtype = subtype;
    }

    /** The locale of the layout. */
    public Locale a() {
        return locale;
    }

    /** The subtype of a system subtype (its language tag, or the default locale). */
    public s(InputMethodSubtype subtype) {
        this(subtype != null && subtype.getLanguageTag() != null && !subtype.getLanguageTag().isEmpty()
                ? Locale.forLanguageTag(subtype.getLanguageTag()) : null, subtype);
    }

    public InputMethodSubtype b() {
        return subtype;
    }
}
