/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.android.inputmethod.latin.dictionaryupdate;

public interface DictionaryUpdateListener {
}
