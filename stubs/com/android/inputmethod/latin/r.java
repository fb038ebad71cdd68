// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/** Talks to the system input method manager about this IME's subtypes. */
public class r {
    private final Context context;
    private final InputMethodManager imm;
    private InputMethodSubtype[] additionalSubtypes = new InputMethodSubtype[0];
    private InputMethodSubtype current;

    public r(Context context) {
        this.context = context;
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** The system manager (may be null on a host without one). */
    public InputMethodManager getInputMethodManager() {
        return imm;
    }

    /** The subtypes this IME adds to those of its method.xml. */
    public void setAdditionalSubtypes(InputMethodSubtype[] subtypes) {
        additionalSubtypes = subtypes != null ? subtypes : new InputMethodSubtype[0];
        if (imm != null) {
            imm.setAdditionalInputMethodSubtypes(imeId(), additionalSubtypes);
        }
    }

    /** Switches the IME of this window token to a subtype. */
    @SuppressWarnings("deprecation")
    public void switchToSubtype(IBinder token, InputMethodSubtype subtype) {
        boolean changed = subtype != null && !subtype.equals(current);
        current = subtype;
        if (changed && context instanceof l) {
            // what the system does when the subtype changes
            ((l) context).onCurrentInputMethodSubtypeChanged(subtype);
        }
        if (imm != null && token != null) {
            imm.setInputMethodAndSubtype(token, imeId(), subtype);
        }
    }

    /** The locale of the current subtype. */
    public Locale f() {
        InputMethodSubtype subtype = current;
        if (subtype == null && imm != null) {
            subtype = imm.getCurrentInputMethodSubtype();
        }
        if (subtype != null && subtype.getLanguageTag() != null && !subtype.getLanguageTag().isEmpty()) {
            return Locale.forLanguageTag(subtype.getLanguageTag());
        }
        if (subtype != null && !subtype.getLocale().isEmpty()) {
            return Locale.forLanguageTag(subtype.getLocale().replace('_', '-'));
        }
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** The current subtype with its locale. */
    public s getCurrentSubtype() {
        return new s(f(), current);
    }

    private String imeId() {
        return context.getPackageName() + "/com.zenrelio.keyboard.inputmethod.RedrawInputMethodService";
    }
}
