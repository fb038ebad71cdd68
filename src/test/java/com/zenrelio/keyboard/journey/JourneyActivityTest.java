/*
 * Tests the journey map and provides the helpers that AlarmJourneyReceiverTest reuses. journey
 * writes the three journey preferences. open builds JourneyActivity, waits for the map animation
 * to load and draws it once, and only then are the clouds' positions known. tapCloud reads those
 * positions from the activity's private list, sends a down/up pair at one cloud, and returns the
 * bubble that appears. clickLinkedWord clicks the bubble's only link. The tests cover unlocking a
 * day when the calendar day changes, the screen each day's link starts, completing days 3, 8, 14
 * and 15 in those screens, and the prize and help dialogs.
 */
package com.zenrelio.keyboard.journey;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.api.JourneyCompletedDialog;
import com.zenrelio.keyboard.api.JourneyHelpDialog;
import com.zenrelio.keyboard.app.customkeyboard.CustomActivity;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.settings.RateUsDialogFragment;
import com.zenrelio.keyboard.app.main.settings.SettingsActivity;
import com.zenrelio.keyboard.testing.UserDictionaryProvider;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JourneyActivityTest {

    static int today() {
        // This is the day of the year, 1 to 365 or 366, which is what the journey stores as the
        // day something happened.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Maps completedDay to the journey's current day, unlockedDay to its unlock day, and
     * unlockedOnDayOfYear to its completed-day-of-year. Calls such as journey(4, 4, today() - 1)
     * rely on that order.
     */
    static void journey(int completedDay, int unlockedDay, int unlockedOnDayOfYear) {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setJourneyCurrentDay(completedDay);
        prefs.setJourneyUnlockDay(unlockedDay);
        prefs.setJourneyCompletedDayOfYear(unlockedOnDayOfYear);
    }

    /** Starts the map with the intent the journey card builds, waits for the animation and draws it once. */
    static JourneyActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so the map view exists when
        // it is looked up.
        JourneyActivity activity = Robolectric.buildActivity(JourneyActivity.class, intent).setup().get();
        LottieAnimationView map = activity.findViewById(R.id.caca);
        await(() -> map.getComposition() != null); // the journey animation loads
        // Robolectric draws no window: draw the map as the screen would, so the clouds' places are taken
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    /**
     * This is an explicit intent with no extras, so the map decides by itself which day to show.
     */
    static Intent cardIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), JourneyActivity.class);
    }

    /** Taps the cloud of the day (0-based) and returns the bubble shown. */
    @SuppressWarnings("unchecked")
    static TextView tapCloud(JourneyActivity activity, int day) throws Exception {
        // The positions are read by reflection from the private field cloudPositions, so renaming
        // that field breaks every test that taps a cloud.
        Field field = JourneyActivity.class.getDeclaredField("cloudPositions");
        field.setAccessible(true);
        List<CloudPosition> clouds = (List<CloudPosition>) field.get(activity);
        // There are 17 clouds, so valid day indexes run from 0 to 16.
        assertEquals(17, clouds.size());
        View map = activity.findViewById(R.id.caca);
        float x = clouds.get(day).position.x, y = clouds.get(day).position.y;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The same point is used for down and for up, 50 ms apart, so the map sees a tap and not a
        // drag.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the work the tap posted, so the bubble is in dialog_container when it is
        // read.
        ShadowLooper.idleMainLooper();
        FrameLayout bubbles = activity.findViewById(R.id.dialog_container);
        // Only the first child is returned. When nothing was added, the result is null.
        return bubbles.getChildCount() == 0 ? null : (TextView) bubbles.getChildAt(0);
    }

    static void clickLinkedWord(TextView bubble) {
        // The bubble's text must be a Spanned with exactly one ClickableSpan: the day's linked
        // word.
        ClickableSpan[] links = ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The span is clicked directly, which needs no text layout to find where the word sits.
        links[0].onClick(bubble);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void journeyCardOpensTheMapUpToTheDayUnlockedOnANewDay() throws Exception {
        // day 4 completed, day 4 unlocked yesterday: today unlocks day 5
        journey(4, 4, today() - 1);
        JourneyActivity activity = open(cardIntent());

        assertEquals(5, AppPreferences.getInstance().getJourneyUnlockDay());
        assertEquals(today(), AppPreferences.getInstance().getJourneyCompletedDayOfYear());
        LottieAnimationView map = activity.findViewById(R.id.caca);
        // plays up to the frame of day 5
        assertEquals(2 + 4 * 4, (int) map.getMaxFrame());
        // Two seconds of looper time let the animation run to its last frame, so getFrame then
        // equals getMaxFrame.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2 + 4 * 4, (int) map.getFrame());

        // Cloud index 4 is day 5, which is now unlocked, so its bubble shows the day's task.
        TextView bubble = tapCloud(activity, 4);
        assertEquals("Day 5\nShare an idiom from the idioms.", bubble.getText().toString());
        // Cloud index 5 is day 6, which is not yet unlocked, so the bubble asks for the previous
        // day to be completed first.
        bubble = tapCloud(activity, 5);
        assertEquals(activity.getString(R.string.journey_complete_previous_text), bubble.getText().toString());
    }

    @Test
    public void eachDaysLinkedWordStartsItsScreen() throws Exception {
        // With 17 unlocked, every cloud's link can be followed.
        journey(16, 17, today());
        JourneyActivity activity = open(cardIntent());
        // Each row holds a cloud index, then either the Class started or the data string of an
        // ACTION_VIEW intent, then a boolean extra that must be true, or null when there is none.
        // Indexes 6, 8, 9 and 16 are not in the table, and index 1 is checked after the loop.
        Object[][] actions = {
                {0, MainActivity.class, "extra_go_to_trending_themes"},
                {2, SettingsActivity.class, "extra_go_to_rate_us"},
                {3, MainActivity.class, "extra_go_to_promo"},
                {4, MainActivity.class, "extra_go_to_idioms"},
                {5, CustomActivity.class, null},
                {7, MainActivity.class, "extra_go_to_dictionary"},
                {10, "market://details?id=com.example.partnerapp", null},
                {11, "http://instagram.com/_u/examplekeys", null},
                {12, SettingsActivity.class, "extra_go_to_emojis_suggestion"},
                {13, SettingsActivity.class, "extra_go_to_share_us"},
                {14, MainActivity.class, "extra_go_to_trending_stickers"},
                {15, "https://www.journey-site.example/", null},
        };
        for (Object[] action : actions) {
            clickLinkedWord(tapCloud(activity, (Integer) action[0]));
            // Each link starts one activity, and this pops it so the next row reads its own
            // intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (action[1] instanceof Class) {
                assertEquals(((Class<?>) action[1]).getName(), started.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(action[1], started.getDataString());
            }
            if (action[2] != null) {
                // The failure message names the cloud index, so a wrong flag shows which day
                // broke.
                assertTrue("day " + action[0], started.getBooleanExtra((String) action[2], false));
            }
        }
        // the stickers day is done in the keyboard: its word opens nothing
        clickLinkedWord(tapCloud(activity, 1));
        // Null means the queue is empty: day 2's word started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Follows the link of the day after the completed one, that day being unlocked, to the screen it starts. */
    static Intent followDayLink(int completedDay) throws Exception {
        // Tapping index completedDay follows the link of day completedDay + 1. For example,
        // followDayLink(2) taps day 3, whose link starts SettingsActivity with extra_go_to_rate_us
        // set.
        journey(completedDay, completedDay + 1, today());
        JourneyActivity map = open(cardIntent());
        clickLinkedWord(tapCloud(map, completedDay));
        return shadowOf(map).getNextStartedActivity();
    }

    /** The map shows the day completed and the journey notification says so. */
    static void completed(int day) {
        // The stored current day is what the map treats as completed.
        assertEquals(day, AppPreferences.getInstance().getJourneyCurrentDay());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The title is checked on notification id 10, the id AlarmJourneyReceiverTest also reads
        // the journey notification from.
        assertEquals("Day " + day + " completed",
                shadowOf(shadowOf(notifications).getNotification(10)).getContentTitle().toString());
    }

    @Test
    public void day3IsCompletedByRatingUs() throws Exception {
        // SettingsActivity is started with the intent from day 3's link, so it shows the rate-us
        // dialog under the tag "dialog_rate_us".
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, followDayLink(2)).setup().get();
        ShadowLooper.idleMainLooper();
        RateUsDialogFragment rateUs = (RateUsDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog_rate_us");
        rateUs.getDialog().findViewById(R.id.star5).performClick();
        // The completion is checked only after 800 ms of looper time, so any work that the star
        // tap delays can run first.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        completed(3);
    }

    @Test
    public void day8IsCompletedByAddingAWordToThePersonalDictionary() throws Exception {
        // The provider is registered under the "user_dictionary" authority before the activity
        // starts, so the dictionary screen's writes reach it.
        Robolectric.setupContentProvider(UserDictionaryProvider.class, "user_dictionary");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, followDayLink(7)).setup().get();
        ShadowLooper.idleMainLooper();
        // In the dictionary fragment's view, child 0 is the word field and child 1 is the button
        // that adds the word.
        ViewGroup dictionary = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("fragment_dictionary").getView();
        ((EditText) dictionary.getChildAt(0)).setText("Merhaba");
        dictionary.getChildAt(1).performClick();
        completed(8);
    }

    @Test
    public void day14IsCompletedBySharingUs() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, followDayLink(13)).setup().get();
        // Opening settings with the share extra starts the chooser straight away. That alone
        // completes day 14, with no pick made.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
        completed(14);
    }

    @Test
    public void day15IsCompletedByOpeningTheTrendingStickers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, followDayLink(14)).setup().get();
        ShadowLooper.idleMainLooper();
        // The stickers fragment being shown is enough to complete day 15.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("fragment_stickers"));
        completed(15);
    }

    @Test
    public void lastDayOpensThePrizeDialog() throws Exception {
        journey(16, 17, today());
        JourneyActivity activity = open(cardIntent());

        // Cloud index 16 is day 17, the last one. Tapping it shows the prize dialog, so the
        // returned bubble is not needed.
        tapCloud(activity, 16);
        JourneyCompletedDialog dialog = (JourneyCompletedDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_yes).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The yes button puts the text "Prize2019" on the clipboard and closes the dialog.
        assertEquals("Prize2019", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpButtonOpensTheHelpDialog() throws Exception {
        journey(2, 3, today());
        JourneyActivity activity = open(cardIntent());

        activity.findViewById(R.id.help_button).performClick();
        JourneyHelpDialog dialog = (JourneyHelpDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // no refresh offered unless the cloud copy says so
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_refresh).getVisibility());
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
