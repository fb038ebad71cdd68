/*
 * Offers an emoji as an extra suggestion when one of the current suggestion entries equals one of
 * its tags, ignoring case. setLocale keeps the language part of a locale id and posts loadEmojis,
 * which fills the emojis list for that language with only the emojis the font can draw. Until that
 * list exists, handleSuggestionRequest declines. An accepted request clears the suggestions field
 * and posts addEmojiSuggestion, which scores tag matches, stores a new SuggestedWords holding the
 * best emoji and only then runs the callback, so the callback must read getSuggestions to get the
 * result.
 */
package com.zenrelio.keyboard.inputmethod.handlers;

import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;

import com.android.inputmethod.keyboard.emoji.tags.EmojiManager;
import com.android.inputmethod.keyboard.emoji.tags.EmojiTagLoader;
import com.android.inputmethod.keyboard.emoji.tags.SpecificationLDML;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestedWords;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class EmojiTagSearchHandler extends BaseInputHandler {
    private final static String TAG = "c";

    /**
     * Null until a load succeeds; below Android M no list is ever built, so requests are declined
     * there.
     */
    private List<SpecificationLDML.EmojiCategory.EmojiModel> emojis;
    /**
     * Read through getSuggestions; holds the incoming object itself when no emoji matched.
     */
    SuggestedWords suggestions = null;
    private String locale = "tr";

    public EmojiTagSearchHandler(RedrawInputMethodService service) {
        super(service);

        setLocale(LanguageManager.getInstance().getSelectedLanguage().getId());
    }

    @Override
    public void onSelectionChanged() {
        setLocale(LanguageManager.getInstance().getSelectedLanguage().getId());
    }

    @Override
    public void onSuggestionStrip(SuggestedWords.SuggestedWordInfo wordInfo) {
        Log.d(TAG, "pickSuggestionManually");
    }

    @Override
    public boolean handleSuggestionRequest(SuggestedWords suggestions, Runnable comeBack) {
        // Cleared first so a result from an earlier request is not returned while this one is
        // pending.
        this.suggestions = null;

        if(this.emojis == null) return false;

        // A Handler made without a looper posts to the calling thread's looper, so the matching
        // runs only after this method has returned true.
        Handler handler = new Handler();

        if(!AppPreferences.getInstance().isEmojiPredictionEnabled()) return false;

        handler.post(() -> addEmojiSuggestion(suggestions, comeBack));

        return true;
    }

    private void addEmojiSuggestion(SuggestedWords suggestions, Runnable comeBack) {
        int length = suggestions.c();
        String matchedEmoji = "";

        if(length > 0) {
            // Earlier tags and earlier suggestions score higher
            int matchPoint = Integer.MIN_VALUE;
            for (SpecificationLDML.EmojiCategory.EmojiModel emoji : emojis) {
                int size = emoji.getTags().size();
                for (int i = 0; i < size; i++) {
                    String tag = emoji.getTags().get(i);
                    for (int k = 0; k < length; k++) {
                        if (suggestions.a(k).compareToIgnoreCase(tag) == 0) {
                            // The score drops by 100 for each step in tag position i and in entry
                            // position k, so only i + k counts: tag 0 with entry 1 and tag 1 with
                            // entry 0 both give Integer.MAX_VALUE - 300.
                            int value = Integer.MAX_VALUE - (i + 1) * 100 - (k + 1) * 100;
                            // The strict comparison keeps the first match on a tie, so an emoji
                            // earlier in the list beats a later one with the same score.
                            if (value > matchPoint) {
                                matchedEmoji = emoji.getEmoji();
                                matchPoint = value;
                            }
                        }
                    }
                }
            }
        }

        if(!matchedEmoji.isEmpty()) {
            SuggestedWords.SuggestedWordInfo emoji = new SuggestedWords.SuggestedWordInfo(matchedEmoji, "", 1, 1, Dictionary.d, -1, -1);
            ArrayList<SuggestedWords.SuggestedWordInfo> list = new ArrayList<>();
            // The emoji goes third, or last when there are fewer suggestions
            for(int j = 0; j < length; j++){
                // With five entries the list becomes entries 0 and 1, the emoji, then entries 2 to
                // 4; with two entries the loop never reaches j == 2 and the check after the loop
                // appends the emoji.
                if(j == 2)
                    list.add(emoji);
                list.add(suggestions.c(j));
            }
            if(length <= 2)
                list.add(emoji);
            // Only the list changes; the incoming object's other values are passed on to the new
            // one.
            this.suggestions = new SuggestedWords(list, null, suggestions.d(), suggestions.b,
                    suggestions.c, suggestions.d, suggestions.e, suggestions.f);
        }

        // Either way the field is set before the callback runs, as long as the incoming object was
        // not null.
        if(this.suggestions == null)
            this.suggestions = suggestions;

        comeBack.run();
    }

    /**
     * Collects, in emoji list order, each emoji that has a tag equal to s ignoring case; it reads
     * the emojis list directly, so a load must have completed first.
     */
    public List<String> getEmojisByTag(String s){
        Log.d(TAG, "getEmojiesByTag");

        List<String> list = new ArrayList<>();
        int size = emojis.size();
        for(int i = 0; i < size; i++){
            SpecificationLDML.EmojiCategory.EmojiModel emoji = emojis.get(i);
            List<String> tags = emoji.getTags();
            int size1 = tags.size();
            for(int j = 0; j < size1; j++){
                if(s.compareToIgnoreCase(tags.get(j)) == 0){
                    list.add(emoji.getEmoji());
                }
            }
        }

        return list;
    }

    @Override
    public SuggestedWords getSuggestions() {
        return suggestions;
    }

    public void setLocale(String locale) {
        // "en_US" splits into "en" and "US" and keeps "en"; an id without an underscore is kept
        // whole.
        String[] split = locale.split("_", 3);
        if(split.length > 0){
            this.locale = split[0];
        }

        // Loading is posted rather than run here, so the list for the previous locale stays in use
        // until the posted load runs.
        new Handler().post(this::loadEmojis);
    }

    private void loadEmojis(){
        EmojiTagLoader emojiTagLoader = new EmojiTagLoader(getContext2());
        SpecificationLDML ldml = emojiTagLoader.getLdml(this.locale);
        // When the loader has no data for the locale, only an error is logged and the previous
        // list is kept.
        if(ldml == null) {
            Log.e(TAG, "got null");
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Keep only emojis the device font can draw
            Paint paint = new TextPaint();
            List<SpecificationLDML.EmojiCategory.EmojiModel> emojis = EmojiManager.getAllEmojis(ldml);
            int i = 0;
            // Paint.hasGlyph exists only from Android M, hence the version check; a fresh list
            // replaces the old one rather than being added to.
            this.emojis = new ArrayList<>();
            final int size = emojis.size();
            while (i < size) {
                final SpecificationLDML.EmojiCategory.EmojiModel emoji = emojis.get(i);
                if (paint.hasGlyph(emoji.getEmoji())) {
                    this.emojis.add(emoji);
                }
                i++;
            }
        }
    }
}
