// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

import java.util.ArrayList;

/** The words shown in the suggestion strip; the first is the typed word when present. */
public class SuggestedWords {
    public static final int INPUT_STYLE_NONE = 0;
    public static final int INPUT_STYLE_TYPING = 1;
    public static final int INPUT_STYLE_PREDICTION = 6;

    private static final SuggestedWords EMPTY = new SuggestedWords(new ArrayList<SuggestedWordInfo>(),
            null, null, false, false, false, INPUT_STYLE_NONE, -1);

    /** The typed word, or null. */
    public final SuggestedWordInfo a;
    public final boolean b;
    public final boolean c;
    public final boolean d;
    public final int e;
    public final int f;
    private final ArrayList<SuggestedWordInfo> words;
    private final ArrayList<SuggestedWordInfo> rawWords;

    public SuggestedWords(ArrayList<SuggestedWordInfo> words, ArrayList<SuggestedWordInfo> rawWords,
            SuggestedWordInfo typedWordInfo, boolean typedWordValid, boolean willAutoCorrect,
            boolean isObsolete, int inputStyle, int sequenceNumber) {
        this.words = words != null ? words : new ArrayList<SuggestedWordInfo>();
        this.rawWords = rawWords;
        this.a = typedWordInfo;
        this.b = typedWordValid;
        this.c = willAutoCorrect;
        this.d = isObsolete;
        this.e = inputStyle;
        this.f = sequenceNumber;
    }

    /** The empty list. */
    public static SuggestedWords e() {
        return EMPTY;
    }

    /** No words. */
    public boolean b() {
        return words.isEmpty();
    }

    /** The number of words. */
    public int c() {
        return words.size();
    }

    /** The word at index. */
    public String a(int index) {
        return words.get(index).a;
    }

    /** The label shown for the word at index. */
    public String b(int index) {
        return words.get(index).a;
    }

    /** The info of the word at index. */
    public SuggestedWordInfo c(int index) {
        return words.get(index);
    }

    /** The typed word's info (the first word when no typed word was given). */
    public SuggestedWordInfo d() {
        return a != null ? a : (words.isEmpty() ? null : words.get(0));
    }

    /** Removes the entry at index. */
    public void e(int index) {
        words.remove(index);
    }

    /** One suggested word with its score, kind and source. */
    public static class SuggestedWordInfo {
        public static final int KIND_TYPED = 0;
        public static final int KIND_CORRECTION = 1;
        public static final int KIND_SHORTCUT = 7;
        public static final int KIND_MASK_KIND = 0xFF;

        public final String a;
        public final String b;
        public final int c;
        public final int d;
        public final int e;
        public final Dictionary g;
        public final int h;
        public final int i;

        public SuggestedWordInfo(String word, String prevWordsContext, int score, int kindAndFlags,
                Dictionary sourceDict, int indexOfTouchPointOfSecondWord, int autoCommitFirstWordConfidence) {
            this.a = word;
            this.b = prevWordsContext;
            this.c = word == null ? 0 : word.codePointCount(0, word.length());
            this.d = score;
            this.e = kindAndFlags;
            this.g = sourceDict;
            this.h = indexOfTouchPointOfSecondWord;
            this.i = autoCommitFirstWordConfidence;
        }

        /** Whether the kind is the given one. */
        public boolean a(int kind) {
            return (e & KIND_MASK_KIND) == kind;
        }

        public Dictionary d() {
            return g;
        }

        @Override
        public String toString() {
            return a;
        }
    }
}
