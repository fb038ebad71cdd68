/*
 * Opens the settings and themes pages from the suggestion strip's toolbar and checks what their
 * taps change: a settings card flips the predictions preference and its toggle together, a themes
 * entry becomes the current theme, and a custom theme inserted through the theme repository is
 * listed, applied and removed by a long press. A last test follows the red marker on the themes
 * icon, shown while an unlocked achievement is unclaimed and hidden once it is claimed. State
 * lives in shared singletons for preferences, themes and achievements, and await polls for work
 * that finishes later than the call that starts it.
 */
package com.zenrelio.keyboard.inputmethod.panels;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

import com.google.android.gms.games.achievement.Achievement;
import com.zenrelio.keyboard.AchievementRepository;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.googleapi.GoogleGamesAchievements;
import com.zenrelio.keyboard.app.googleapi.models.AchievementModel;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.inputmethod.views.menu.MenuThemesPageView;
import com.zenrelio.keyboard.room.CustomSlotModel;
import com.zenrelio.keyboard.room.ThemeRepository;
import com.zenrelio.keyboard.testing.KeyboardDriver;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The keyboard's settings and themes pages, opened as the toolbar's Settings and Themes icons open them. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

    @Test
    public void settingsCardTogglesThePreferenceAndThemesPageAppliesATheme() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();

        input.getSuggestionStripView().findViewById(R.id.menu_top_bar_settings).performClick();
        keyboard.layOut();
        assertEquals(View.VISIBLE, input.getMenuSettingsView().getVisibility());
        // Each label and every ancestor up to the settings page must be VISIBLE, since one hidden
        // ancestor would hide the label.
        for (int id : new int[] {R.id.languages_button, R.id.more_button}) { // the cards without a toggle
            TextView label = input.getMenuSettingsView().findViewById(id).findViewById(R.id.label);
            for (View shown = label; shown != input.getMenuSettingsView(); shown = (View) shown.getParent()) {
                assertEquals(View.VISIBLE, shown.getVisibility());
            }
            // The labels are compared as English text.
            assertEquals(id == R.id.more_button ? "More settings" : "Languages", label.getText().toString());
        }
        View card = input.getMenuSettingsView().findViewById(R.id.predictions_button);
        ToggleButton toggle = card.findViewById(R.id.icon);
        // The starting value is read rather than assumed, so the test holds whatever the default
        // is.
        boolean predictions = AppPreferences.getInstance().isPredictionsEnabled();
        assertEquals(predictions, toggle.isChecked());
        // View.performClick returns true only when a click listener ran, so this also checks the
        // card has one.
        assertTrue(card.performClick());
        assertEquals(!predictions, AppPreferences.getInstance().isPredictionsEnabled());
        assertEquals(!predictions, toggle.isChecked());

        input.getSuggestionStripView().findViewById(R.id.menu_top_bar_themes).performClick();
        keyboard.layOut();
        MenuThemesPageView themes = input.getMenuThemesView();
        assertEquals(View.VISIBLE, themes.getVisibility());
        List<ThemeInfo> installed = ThemeManager.getInstance().getInstalledThemes();
        ThemeInfo current = ThemeManager.getInstance().getCurrentTheme();
        // Index 0 is used unless it is already the current theme, then index 1, so the tap always
        // selects a different theme; the id check after the tap expects the page's children in
        // installed-theme order.
        int other = installed.get(0).id == current.id ? 1 : 0;
        assertTrue(themes.getChildCount() > other);
        themes.getChildAt(other).performClick();
        assertEquals(installed.get(other).id, ThemeManager.getInstance().getCurrentTheme().id);
        assertNotEquals(current.id, ThemeManager.getInstance().getCurrentTheme().id);
    }

    @Test
    public void customThemeSavedInRoomIsListedAppliedAndDeletedInTheThemesPage() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        // Waits until the installed themes have loaded, so the count taken below includes them
        // all.
        await(() -> !ThemeManager.getInstance().getInstalledThemes().isEmpty());
        // saved as the creator saves it (CustomActivity: savePreview, then MainViewModel.updateEntry)
        CustomSlotModel slot = CustomThemeManager.getInstance().savePreview(Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888), "");
        ThemeRepository.getInstance((Application) RuntimeEnvironment.getApplication()).insert(slot);

        keyboard.service.getKeyboardHolder().getSuggestionStripView().findViewById(R.id.menu_top_bar_themes).performClick();
        MenuThemesPageView themes = keyboard.service.getKeyboardHolder().getInputView().getMenuThemesView();
        int installed = ThemeManager.getInstance().getInstalledThemes().size();
        // The adapter lists the installed themes, then the custom one at position installed, then
        // the store button.
        await(() -> themes.getAdapter().getItemCount() == installed + 2); // + the custom theme and the store button
        keyboard.layOut();
        themes.findViewHolderForAdapterPosition(installed).itemView.performClick();
        assertEquals(slot.id, ThemeManager.getInstance().getCurrentTheme().id);

        keyboard.layOut();
        // The long press must be handled, and it removes the custom theme: the list shrinks by one
        // and, since that theme was current, the current id falls back to -1.
        assertTrue(themes.findViewHolderForAdapterPosition(installed).itemView.performLongClick());
        await(() -> themes.getAdapter().getItemCount() == installed + 1);
        assertEquals(-1, ThemeManager.getInstance().getCurrentTheme().id); // the default theme
        // The deletion is also expected to empty the repository's theme list.
        await(() -> ThemeRepository.getInstance((Application) RuntimeEnvironment.getApplication()).getThemes().getValue().isEmpty());
    }

    @Test
    public void redDotOnTheThemesIconWhileAnAchievementIsUnclaimed() {
        Application app = RuntimeEnvironment.getApplication();
        KeyboardDriver keyboard = KeyboardDriver.start();
        // commit writes synchronously, so the flag is stored before the marker is read.
        PreferenceManager.getDefaultSharedPreferences(app).edit() // no new themes to announce
                .putBoolean(app.getString(R.string.pref_key_show_themes_tab_notification), false).commit();
        View dot = keyboard.service.getKeyboardHolder().getSuggestionStripView().findViewById(R.id.menu_notification_themes_marker);
        assertEquals(View.GONE, dot.getVisibility());

        String id = app.getString(R.string.achievement_pioneer);
        // The repository gets a single unlocked standard achievement under the pioneer id.
        AchievementRepository.getInstance().setAchievements(new ArrayList<>(Collections.singletonList(new AchievementModel(new Achievement() {
            public String getAchievementId() { return id; }
            public String getName() { return id; }
            public int getType() { return Achievement.TYPE_STANDARD; }
            public int getState() { return Achievement.STATE_UNLOCKED; }
            public int getCurrentSteps() { return 0; }
            public int getTotalSteps() { return 0; }
        }))));
        // The marker is read after startInput runs again, once for each change of the
        // achievement's state.
        keyboard.startInput();
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Claiming the same id is expected to hide the marker after the next startInput.
        new GoogleGamesAchievements(app).claimAchievement(id, true);
        keyboard.startInput();
        assertEquals(View.GONE, dot.getVisibility());
    }
}
