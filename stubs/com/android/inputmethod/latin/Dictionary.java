// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

/** The source of a suggestion. */
public abstract class Dictionary {
    public static final String TYPE_USER_TYPED = "user_typed";
    public static final String TYPE_USER = "user";
    public static final String TYPE_APPLICATION_DEFINED = "application_defined";

    /** The source of suggestions that the app adds itself (emoji, history). */
    public static final Dictionary d = new PhonyDictionary(TYPE_APPLICATION_DEFINED);

    /** The type of this dictionary. */
    public final String f_3;

    protected Dictionary(String type) {
        this.f_3 = type;
    }

    /** A dictionary that only names a source. */
    public static final class PhonyDictionary extends Dictionary {
        public PhonyDictionary(String type) {
            super(type);
        }
    }
}
