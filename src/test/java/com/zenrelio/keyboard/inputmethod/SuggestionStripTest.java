/*
 * Drives a started keyboard through typing and taps, then reads the suggestion strip back to check
 * which words it offers and what a chosen word commits. The helpers strip, collect and tapWord
 * walk the strip's view tree, and touch feeds raw motion events to it for the slide-up gesture.
 * Each test starts its own KeyboardDriver. Some tests change shared preference or language
 * singletons before or between typing, so what the strip shows depends on those settings at the
 * moment each word is typed.
 */
package com.zenrelio.keyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.compat.UserDictionaryCompatUtils;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.MoreSuggestionsView;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.language.LanguageManager;
import com.zenrelio.keyboard.testing.EmojiFontPaintShadow;
import com.zenrelio.keyboard.testing.KeyboardDriver;
import com.zenrelio.keyboard.testing.UserDictionaryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The suggestion strip while typing: learned words, the personal dictionary, emoji, and the day's counters. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmojiFontPaintShadow.class)
public class SuggestionStripTest {

    /** The words the strip shows now, in order. */
    private static List<String> strip(KeyboardDriver keyboard) {
        // Idling the main looper first runs any queued suggestion update, so the words read
        // reflect the last keystroke rather than an earlier state.
        ShadowLooper.idleMainLooper();
        List<String> words = new ArrayList<>();
        // Passing null as the wanted word means no view ever matches, so collect walks the whole
        // tree and only fills the list.
        collect(keyboard.service.getKeyboardHolder().getSuggestionStripView(), words, null);
        return words;
    }

    /**
     * Depth-first walk that appends the text of each visible TextView tagged with an Integer, in
     * child order, and returns the first such view whose text equals wanted. A view that is not
     * VISIBLE cuts off its whole subtree, so words inside a hidden panel are never listed. The
     * walk stops at the first match, so the list then holds only the words up to and including it.
     */
    private static TextView collect(View view, List<String> words, String wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only TextViews carrying an Integer tag count as suggestion words; an untagged TextView
        // is not a ViewGroup either, so it ends its branch with null.
        if (view instanceof TextView && view.getTag() instanceof Integer) {
            String text = ((TextView) view).getText().toString();
            words.add(text);
            return text.equals(wanted) ? (TextView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = collect(((ViewGroup) view).getChildAt(i), words, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tapWord(KeyboardDriver keyboard, String word) {
        List<String> words = new ArrayList<>();
        TextView view = collect(keyboard.service.getKeyboardHolder().getSuggestionStripView(), words, word);
        // The message is the list of words seen, so a failure shows what the strip offered
        // instead.
        assertTrue(words.toString(), view != null);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTypedWordComesBackForItsPrefixAndATapCommitsIt() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        // "zebra " is committed and so learned; the trailing "ze" is the prefix the strip must
        // complete.
        keyboard.type("zebra ze");
        assertTrue(strip(keyboard).toString(), strip(keyboard).contains("zebra"));
        tapWord(keyboard, "zebra");
        assertEquals("zebra zebra", keyboard.text()); // the app has auto-space off
    }

    /** Sends one touch to the strip at (x, y), as the window would. */
    private static void touch(View strip, long down, int action, int x, int y) {
        // Every event of one gesture shares the down time passed in, while the event time is now;
        // the last argument is the meta state.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        strip.dispatchTouchEvent(event);
        event.recycle();
        // Idling after each event lets work posted by the strip run before the next event arrives.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSlideUpOnTheStripShowsTheWordsPastItsThreeAndATapThereCommitsOne() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        // Four z-words are learned and "ze" is left composing; the strip keeps the typed prefix
        // first plus two predictions, which leaves zero and zest for the panel.
        keyboard.type("zebra zeal zero zest ze");
        assertEquals(List.of("ze", "zebra", "zeal"), strip(keyboard));
        // Laid out first so the strip width and row height used for the touch points come from
        // measured views.
        keyboard.layOut();
        View strip = keyboard.service.getKeyboardHolder().getSuggestionStripView();
        int x = strip.getWidth() / 2;
        int row = strip.findViewById(R.id.suggestions_strip).getHeight();
        long down = SystemClock.uptimeMillis();
        touch(strip, down, MotionEvent.ACTION_DOWN, x, row / 2); // on the middle word
        // y values below zero lie above the strip's top edge; moving one, three and then nine row
        // heights up is the slide that opens the panel.
        touch(strip, down, MotionEvent.ACTION_MOVE, x, -row);
        touch(strip, down, MotionEvent.ACTION_MOVE, x, -3 * row);
        touch(strip, down, MotionEvent.ACTION_UP, x, -9 * row); // lifted away from the panel
        keyboard.layOut();

        MoreSuggestionsView panel = strip.findViewById(R.id.more_suggestions_view);
        assertTrue("no panel", panel != null && panel.d());
        List<String> more = new ArrayList<>();
        for (Key key : panel.getKeyboard().b()) {
            more.add(key.c());
        }
        // The panel holds the words that did not fit on the strip, in their ranked order.
        assertEquals(List.of("zero", "zest"), more);
        Key zest = panel.getKeyboard().b().get(1);
        // A fresh down time starts a separate gesture: down and up at the same point on the zest
        // key make a plain tap.
        down = SystemClock.uptimeMillis();
        touch(strip, down, MotionEvent.ACTION_DOWN, zest.I() + zest.G() / 2, zest.J() + zest.H() / 2);
        touch(strip, down, MotionEvent.ACTION_UP, zest.I() + zest.G() / 2, zest.J() + zest.H() / 2);
        // The tap replaces the composing "ze" with zest; no space follows since auto-space is off.
        assertEquals("zebra zeal zero zest zest", keyboard.text());
        assertFalse(panel.d());
    }

    @Test
    public void aWordPickedOnceIsNotYetOffered() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        // The word is committed once by tapping it on the strip, with no space typed after it.
        keyboard.type("quokka");
        tapWord(keyboard, "quokka");
        keyboard.type(" qu");
        // After that single commit the strip offers only the typed prefix.
        assertEquals(List.of("qu"), strip(keyboard));
        // A second commit, typed out and ended by a space, is what makes the word appear for "qu".
        keyboard.type("okka ").type("qu");
        assertTrue(strip(keyboard).contains("quokka"));
    }

    @Test
    public void spaceCorrectsAnUnknownWordWhenAutoCorrectIsOn() {
        // Auto-correct is switched on in the preferences singleton before the keyboard is started.
        AppPreferences.getInstance().setAutoCorrect(true);
        KeyboardDriver keyboard = KeyboardDriver.start();
        // "giraffe " is learned first, so the unknown "grf" is replaced by it when the space is
        // typed.
        keyboard.type("giraffe ").type("grf ").type("giraffe ");
        assertEquals("giraffe giraffe giraffe ", keyboard.text());
    }

    @Test
    public void aPersonalDictionaryWordIsOffered() {
        // Registers a content provider under the "user_dictionary" authority, so the added word
        // has a store to be written to and read back from.
        Robolectric.setupContentProvider(UserDictionaryProvider.class, "user_dictionary");
        KeyboardDriver keyboard = KeyboardDriver.start();
        // The word is capitalised, yet the lower-case prefix "zen" brings it up and the strip
        // keeps its case.
        UserDictionaryCompatUtils.addWord(keyboard.service, "Zenrelio", 250, null, null);
        keyboard.type("zen");
        assertEquals(List.of("zen", "Zenrelio"), strip(keyboard));
    }

    @Test
    public void anEmojiIsOfferedForATaggedWordOnlyWithEmojiPredictionOn() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        keyboard.type("pizza");
        // The emoji is matched by its UTF-16 escape; the message prints the strip if it is
        // missing.
        assertTrue(strip(keyboard).toString(), strip(keyboard).contains("\uD83C\uDF55"));
        // The space ends the word, so the next "pizza" is a fresh composition typed after the
        // preference change.
        keyboard.type(" ");
        AppPreferences.getInstance().setEmojiPrediction(false);
        keyboard.type("pizza");
        // With emoji prediction off only the typed word remains.
        assertEquals(List.of("pizza"), strip(keyboard));
    }

    @Test
    public void emojiTagsFollowTheChosenLanguage() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        keyboard.type("coffee");
        assertEquals(List.of("coffee"), strip(keyboard)); // Turkish tags: "kahve"
        keyboard.type(" ");
        // Picks the language at position 2 of the manager's list and has the service apply it, so
        // the emoji tags then come from that language.
        LanguageManager.getInstance().setSelectedLanguage(LanguageManager.getInstance().getLanguages().get(2));
        keyboard.service.applyLanguageChange();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the subtype switch
        keyboard.type("coffee");
        assertEquals(List.of("coffee", "\u2615"), strip(keyboard));
    }

    @Test
    public void typedWordsRaiseTheDaysWordCount() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        int before = AppPreferences.getInstance().getWordsTodayTypingSkills();
        // Three words, each ended by a space.
        keyboard.type("one two three ");
        // The day's count is read only after the input view is finished, by which point the words
        // of this session are counted.
        keyboard.service.onFinishInputView(true);
        assertEquals(before + 3, AppPreferences.getInstance().getWordsTodayTypingSkills());
    }
}
