/*
 * Robolectric tests that drive MainActivity through its home tab, the exit dialog on back, the
 * demo keyboard field, the themes tab, the global search, the dark-mode toggle and the two update
 * prompts. Each test builds the screen through start(), which first drains the main looper and
 * then runs the full activity lifecycle. Loads that finish later are waited for with await on
 * view-model or adapter state. Timed effects, such as counting numbers and delayed search
 * filtering, are advanced with ShadowLooper.idleMainLooper and a set duration. The two update
 * tests reset their remote config or update availability in a finally block, so later tests see
 * the app's defaults again.
 */
package com.zenrelio.keyboard.app.main;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.RemoteConfigManager;
import com.zenrelio.keyboard.api.ConfirmDialog;
import com.zenrelio.keyboard.app.details.DetailsActivityThemes;
import com.zenrelio.keyboard.app.details.DetailsStickersActivity;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.appthemes.DarkModePrefs;
import com.zenrelio.keyboard.journey.JourneyActivity;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.usage.DailyUsageTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible in that
     * order, and get() returns the resumed instance, so each test starts on a fully shown screen.
     */
    private MainActivity start(Intent intent) {
        ShadowLooper.idleMainLooper(); // what the application's start-up posted runs before the first screen
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * An explicit intent with no extras and no data is the plain launch; tests add extras to it
     * when they need a particular tab.
     */
    private Intent mainIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void opensTheHomeTabWithTheStoreCatalogue() {
        MainActivity activity = start(mainIntent());
        MainViewModel viewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
        // The home lists fill after an asynchronous load, so the test polls until the most-used
        // packs are set. The idle after it runs the observers posted on the main thread, so the
        // adapters hold their rows before the counts are checked.
        await(() -> viewModel.mostUsedPacks.getValue() != null);
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_home"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo_title).getVisibility());
        // the catalogue of the stand-in back end: 2 theme packs, sticker packs for the Stickers tab
        assertEquals("Trending", viewModel.getTrendingPacks().getValue().get(0).title);
        // Three home packs are expected; the two RecyclerViews checked below show 5 most-used rows
        // and 8 trending rows.
        assertEquals(3, viewModel.getHomePacks().getValue().size());
        RecyclerView mostUsed = activity.findViewById(R.id.recyclerview_top_stickers);
        assertEquals(5, mostUsed.getAdapter().getItemCount());
        assertEquals("Most used", ((TextView) activity.findViewById(R.id.top_stickers_title)).getText().toString());
        assertEquals("Trending", ((TextView) activity.findViewById(R.id.top_gif_title)).getText().toString());
        RecyclerView featured = activity.findViewById(R.id.recyclerview_top_gif);
        assertEquals(8, featured.getAdapter().getItemCount());
        // idiom of the day, journey card, typing-skills card
        assertTrue(((TextView) activity.findViewById(R.id.random_idiom)).getText().length() > 0);
        // getNextStartedActivity consumes the recorded intent, so each click's started screen is
        // read exactly once.
        activity.findViewById(R.id.journey_card_container).performClick();
        assertEquals(JourneyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The typing-skills card switches to the profile tab through a fragment transaction, which
        // only commits after the looper is idled.
        activity.findViewById(R.id.typing_skills_container).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_profile"));
    }

    @Test
    public void theTypingSkillsCardShowsTodaysNumbers() {
        // The preferences and the share count are written before the activity is built, so the
        // card reads them when it is created.
        AppPreferences.getInstance().setWordsTodayTypingSkills(37);
        AppPreferences.getInstance().setWordsPerMinuteTypingSkills(52);
        // Three recordShare calls show up as "3 shared this week" below.
        for (int i = 0; i < 3; i++) new DailyUsageTracker().recordShare();
        MainActivity activity = start(mainIntent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the numbers count up
        // After the one-second idle the count-up has reached its final values, and each text is
        // the stored number followed by its label.
        assertEquals("37 words today", ((TextView) activity.findViewById(R.id.text_typing_skills_typed_today)).getText().toString());
        assertEquals("52 words per minute", ((TextView) activity.findViewById(R.id.text_typing_skills_word_per_minute)).getText().toString());
        assertEquals("3 shared this week", ((TextView) activity.findViewById(R.id.text_typing_skills_swiped_words)).getText().toString());
    }

    @Test
    public void backAtTheRootAsksToExit() {
        MainActivity activity = start(mainIntent());
        // At the root, back opens a ConfirmDialog instead of leaving. "No" dismisses it and keeps
        // the activity running.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        TextView no = dialog.findViewById(R.id.btn_no);
        assertEquals("No", no.getText().toString());
        no.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The second back press shows a new dialog; getLatestDialog returns the one shown most
        // recently, and its "Yes" finishes the activity.
        activity.onBackPressed();
        TextView yes = ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFabOpensTheKeyboardOnADemoField() {
        MainActivity activity = start(mainIntent());
        // The fab reveals the demo field, focuses it and asks for the soft keyboard. The
        // one-second idle lets any posted request run before the shadow manager is checked.
        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        EditText demo = activity.findViewById(R.id.edit_text);
        assertEquals(View.VISIBLE, demo.getVisibility());
        assertTrue(demo.hasFocus());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void themesTabListsYourBuiltInAndTrendingThemes() {
        MainActivity activity = start(mainIntent());
        activity.findViewById(R.id.tab_themes).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recycler_view_theme);
        // The themes adapter fills after an asynchronous load, so the test waits for more than ten
        // rows before counting.
        await(() -> list.getAdapter().getItemCount() > 10);
        RecyclerView.Adapter adapter = list.getAdapter();
        // your themes (title, create), Zenrelio themes (title, Default, Dark), trending (title, 6 themes, show more)
        assertEquals(13, adapter.getItemCount());

        // Row 12 is the last row, the "show more" item. Creating and binding a holder by hand
        // gives it its click listener, and the click adds one row, so the count goes from 13 to
        // 14.
        RecyclerView.ViewHolder more = adapter.createViewHolder(list, adapter.getItemViewType(12));
        adapter.bindViewHolder(more, 12);
        more.itemView.performClick();
        assertEquals(14, adapter.getItemCount());

        EditText search = activity.findViewById(R.id.search_item);
        search.setText("galax");
        // Filtering is delayed: 400 ms after typing the list is unchanged, and after a further 500
        // ms only the single match for "galax" is left, so the delay lies between those two marks.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(14, adapter.getItemCount()); // still typing
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void globalSearchFindsStickersAndThemesAndOpensTheirDetails() {
        MainActivity activity = start(mainIntent());
        MainViewModel viewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
        // The global search matches against the theme packs as well, so it waits until they are
        // loaded.
        await(() -> viewModel.themePacks != null);
        // A click on the main screen's search box opens the global search fragment, and the idle
        // commits that transaction.
        activity.findViewById(R.id.search_item).performClick();
        ShadowLooper.idleMainLooper();
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag("fragment_search_global");
        EditText field = search.getView().findViewById(R.id.search_item);
        RecyclerView results = search.getView().findViewById(R.id.recycler_view);

        field.setText("cat");
        // No looper idle comes between setText and the count, so in this screen the results update
        // at once; "cat" gives three rows.
        assertEquals(3, results.getAdapter().getItemCount());
        clickResult(results, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsStickersActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the StoreItem as a parcelable under "extra_item", inside the
        // bundle extra "item_bundle".
        StoreItem item = details.getBundleExtra("item_bundle").getParcelable("extra_item");
        assertEquals("Happy Cat", item.name);

        // The single match for "ocean" is a theme, so the same click opens the themes details
        // screen instead.
        field.setText("ocean");
        assertEquals(1, results.getAdapter().getItemCount());
        clickResult(results, 0);
        assertEquals(DetailsActivityThemes.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Creates and binds a new holder for the row so its click listener is attached whatever the
     * list has laid out, then clicks that holder.
     */
    private static void clickResult(RecyclerView results, int position) {
        RecyclerView.Adapter adapter = results.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(results, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void theSunMoonButtonSwitchesToDarkColoursAndTheDarkKeyboard() {
        MainActivity activity = start(mainIntent());
        // The one-second idle lets the colour change finish before the app bar's background is
        // read.
        activity.findViewById(R.id.theme_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(DarkModePrefs.isDarkMode());
        ColorDrawable appBar = (ColorDrawable) activity.findViewById(R.id.app_bar).getBackground();
        assertEquals(Color.parseColor("#1A1B22"), appBar.getColor()); // bottomBarBackground of appthemes/1.json
        // After the switch, the keyboard's current theme has id -999.
        assertEquals(-999, ThemeManager.getInstance().getCurrentTheme().id);

        // back to light and a restart: the light theme is the one read, the dark one stays stored for dark mode
        activity.findViewById(R.id.theme_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Clearing the singleton field and calling init again makes AppPreferences read its stored
        // values afresh, as a restart would; getTheme then returns the light theme, id -1.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        AppPreferences.init(RuntimeEnvironment.getApplication());
        assertEquals(-1, AppPreferences.getInstance().getTheme().id);
    }

    @Test
    public void aNewerVersionInRemoteConfigAsksToUpdate() {
        // The server values are set before the activity is built, so the version check on creation
        // sees 2.2.0.
        setRemoteConfig("true", "2.2.0");
        try {
            MainActivity activity = start(mainIntent());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's custom title names the new version, and its positive button starts a
            // view intent for the app's store page.
            assertTrue(((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString().contains("2.2.0"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("market://details?id=com.zenrelio.keyboard", shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            setRemoteConfig("false", "2.1.72"); // the in-app defaults: the stand-in's values outlive this test
        }
    }

    /** What Remote Config's server answers, fetched and activated as the app's periodic refresh does. */
    private static void setRemoteConfig(String updateDialogEnabled, String latestVersion) {
        // Both keys are set together because the dialog needs it enabled and a newer version to be
        // offered.
        FirebaseRemoteConfig.setServerValue("b_update_app_dialog_enabled", updateDialogEnabled);
        FirebaseRemoteConfig.setServerValue("s_latest_app_version", latestVersion);
        // Pending work is drained first, and calling onReceive directly runs the refresh that the
        // alarm would run; the second idle delivers the fetch and activation results.
        ShadowLooper.idleMainLooper();
        new RemoteConfigManager.AlarmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anUpdateInThePlayStoreStartsTheImmediateUpdate() {
        // Setting 280 makes an update available; the finally block puts 0 back so later tests
        // start with none.
        AppUpdateManager.setUpdateAvailable(280);
        try {
            MainActivity activity = start(mainIntent());
            // The update check answers on the main looper, and after this idle it has launched the
            // immediate update for a result with request code 104.
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult update = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(104, update.requestCode);
            assertEquals("market://details?id=com.zenrelio.keyboard", update.intent.getDataString());
        } finally {
            AppUpdateManager.setUpdateAvailable(0);
        }
    }

    @Test
    public void extrasOfAPlainStartReachTheMainScreen() {
        // The promo extra on a plain launch makes the main screen open the deals tab, and the idle
        // commits that fragment.
        MainActivity activity = start(mainIntent().putExtra("extra_go_to_promo", true));
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_deals"));
    }
}
