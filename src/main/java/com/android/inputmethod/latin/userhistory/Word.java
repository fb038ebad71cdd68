/*
 * Holds one user-history row: the word and its accumulated count.
 */
package com.android.inputmethod.latin.userhistory;

public class Word {
    public String word;
    public int typed;
}
