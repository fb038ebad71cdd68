/*
 * Shows emoji in place of word suggestions. Each update clears the strip, looks up every incoming
 * entry by tag in the annotation list of emojiSpecification, and hands the chosen emoji to
 * suggestionViewBuilder together with stripContainer and this view as click listener.
 * suggestedWords is shared by the update and click paths: each update overwrites it, and onClick
 * uses a tapped view's Integer tag as an index into it before calling getListener().
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.android.inputmethod.keyboard.emoji.tags.SpecificationLDML;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.suggestions.a_2;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RedrawEmojiSuggestionStripView extends SuggestionStripView
        implements View.OnClickListener{

    KeyboardThemeResources theme;
    private static final String TAG = RedrawEmojiSuggestionStripView.class.getSimpleName();

    private ViewGroup backgroundContainer;
    private ViewGroup stripContainer;
    /**
     * Entries the strip was last filled from; onClick indexes into this value, so the views and
     * this value must come from the same update.
     */
    private SuggestedWords suggestedWords;
    private a_2 suggestionViewBuilder;
    private ArrayList<TextView> wordViews;
    private SpecificationLDML emojiSpecification;

    protected RedrawEmojiSuggestionStripView() {
        super(null, null);
    }

    /**
     * Stores the theme, passes it to suggestionViewBuilder, then tints the suggestions_background
     * view found in backgroundContainer; both fields must be set before this is called.
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        theme = keyboardTheme;
        suggestionViewBuilder.a(keyboardTheme);
        ViewUtils.tintBackground(backgroundContainer.findViewById(R.id.suggestions_background),
                theme.suggestionStrip.backgroundColor);
    }

    /**
     * Empties stripContainer, then detaches every view in wordViews from whatever parent it still
     * has, so those views can be added to a container again without the framework rejecting a
     * child that already has a parent.
     */
    public void clearStrip() {
        stripContainer.removeAllViews();
        removeWordViews();
    }

    private void removeWordViews() {
        for (View view : wordViews) {
            ViewParent parent = view.getParent();
            // A null parent fails the instanceof test, so views that are already detached are
            // skipped.
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(view);
            }
        }
    }

    // Replaces the typed words with up to three emojis whose tags match them best
    private void updateEmojiSuggestions() {
        // Kept in a local because suggestedWords is overwritten below while values of the original
        // are still needed to build the replacement.
        SuggestedWords sugges = suggestedWords;
        int size = sugges.c();
        // With nothing incoming, suggestedWords stays exactly as passed in.
        if ( size > 0) {
            ArrayList<String> list = new ArrayList<>();
            int emojiSize = 0;
            // Without a specification emojiSize stays 0, no tag is checked, and every entry ends
            // up unmatched.
            if (emojiSpecification != null){
                emojiSize = emojiSpecification.mAnnotations.list.size();
            }

            for (int i=0; i<size; i++){
                String s = sugges.b(i);
                // Reset for each entry, so the best match is chosen per entry and an empty found
                // means no tag matched.
                int score = Integer.MIN_VALUE;
                String found = "";

                for (int j = 0; j < emojiSize; j++){
                    SpecificationLDML.Annotations.EmojiInfo e = emojiSpecification.mAnnotations.list.get(j);
                    List<String> tags = e.getTags();

                    int pos = 0;
                    for (String tag : tags){
                        pos = pos + 1;
                        if (s.compareToIgnoreCase(tag) == 0){
                            // Earlier tags score higher. For entry i = 0, a match on the third tag
                            // gives MAX_VALUE - 300 - 100, which beats a fifth-tag match at
                            // MAX_VALUE - 500 - 100. The (i + 1) part is the same for every
                            // candidate of one entry, so only pos decides.
                            int newScore = Integer.MAX_VALUE - pos * 100 - (i + 1) * 100;
                            // Strictly greater, so when positions tie the first emoji in list
                            // order is kept.
                            if (newScore > score){
                                score = newScore;
                                found = e.getEmoji();
                            }
                        }
                    }
                }
                // Matches are kept in entry order with no duplicate check, so two entries can add
                // the same emoji; the scan stops once three are collected.
                if (!found.isEmpty()){
                    list.add(found);
                    if (list.size() >= 3){
                        break;
                    }
                }
            }

            if (!list.isEmpty()) {
                ArrayList<SuggestedWords.SuggestedWordInfo> same = new ArrayList<>();
                for (String s : list) {
                    SuggestedWords.SuggestedWordInfo word = new SuggestedWords.SuggestedWordInfo(s, "", 1, 1, Dictionary.d, -1, -1);
                    same.add(word);
                }
                suggestedWords = new SuggestedWords(same, null, sugges.d(), sugges.b, sugges.c, sugges.d, sugges.e, sugges.f);
            } else {
                // No entry matched any tag, so the strip gets SuggestedWords.e() instead of the
                // typed words.
                suggestedWords = SuggestedWords.e();
            }
        }
    }

    @Override
    public void a(SuggestedWords words, boolean isRtlLanguage, boolean sparseEmojiSupported) {
        clearStrip();
        suggestedWords = words;
        updateEmojiSuggestions();
        suggestionViewBuilder.a(getContext(), suggestedWords, stripContainer, this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int index = (Integer) tag;
            // Tags that are not Integer, and indexes not below c() of the current suggestedWords,
            // are ignored.
            if (index < suggestedWords.c()) {
                SuggestedWords.SuggestedWordInfo word = suggestedWords.c(index);
                getListener().a(word);
            }
        }
    }
}
