/*
 * Callbacks for a suggestion list that arrives for a typed prefix and for a clicked suggestion
 * query.
 */
package com.zenrelio.keyboard.inputmethod.views.googleviews;

import java.util.List;

public interface SuggestionActionListener {
    void onSuggestionsLoaded(List<String> suggestions, String prefix);
    void onSuggestionClicked(String query, String fullQuery);
}
