/*
 * Drives the keyboard's settings and themes menu pages. The settings page toggles are seeded from
 * stored preferences when input starts, and they are refreshed in onPreferenceChanged whenever a
 * change is reported. SettingsMenuListener only writes preferences or launches activities; it
 * never redraws a toggle itself. loadThemes observes the Room-backed custom theme list, shows it,
 * and keeps the latest slots in themeEntities, which the theme listener searches by id on
 * selection and deletion. setupInputView must run before onStartInputView, onMenuToggled or
 * loadThemes, because those read inputView without a null check.
 */
package com.zenrelio.keyboard.inputmethod.handlers;

import android.content.Intent;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import androidx.lifecycle.Observer;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.settings.SettingsActivity;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.inputmethod.views.menu.MenuSettingsPageView;
import com.zenrelio.keyboard.inputmethod.views.menu.MenuThemesPageView;
import com.zenrelio.keyboard.room.CustomSlotModel;
import com.zenrelio.keyboard.room.ThemeRepository;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeStore;
import com.zenrelio.keyboard.themes.custom.KeyboardSelection;
import com.zenrelio.keyboard.themes.custom.UriThemeEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuInputHandler extends BaseInputHandler implements AppPreferences.PreferenceChangeCallback
{
    private final SettingsMenuListener settingsListener;
    private final ThemeMenuListener themesListener;
    private final ThemeChangeListener themeChangeListener;

    /**
     * Set in setupInputView. onPreferenceChanged and onThemesChanged do nothing while it is null.
     */
    private RedrawInputView inputView;

    /**
     * Replaced by each list the observer in loadThemes delivers. Until then it is empty, so
     * picking or deleting a custom theme finds no matching slot.
     */
    private List<CustomSlotModel> themeEntities = new ArrayList<>();

    public MenuInputHandler(RedrawInputMethodService service)
    {
        super(service);

        settingsListener = new SettingsMenuListener();
        themesListener = new ThemeMenuListener();
        themeChangeListener = new ThemeChangeListener();
    }

    @Override
    public void onInit() {
        // Registers for both preference callbacks and theme-list changes. The view refreshes in
        // onPreferenceChanged and onThemesChanged depend on this.
        AppPreferences.getInstance().addCallback(this);
        ThemeManager.getInstance().addListener(themeChangeListener);
    }

    @Override
    public void setupInputView(RedrawInputView inputView)
    {
        Log.d("## setInputView", "START");
        this.inputView = inputView;
        inputView.getMenuSettingsView().setListener(settingsListener);
        this.inputView.getMenuThemesView().addListener(themesListener);
    }

    @Override
    public void onStartInputView(EditorInfo finalAttribute, boolean restarting)
    {
        Log.d("## onStartInputView", "START");
        onFinishInputView();

        // Recomputed at every input start, so the dot reflects achievement and theme-flag state as
        // of now.
        updateNotificationCircle();

        // All five toggles are re-read here, so the page matches storage even for changes reported
        // while inputView was still null.
        MenuSettingsPageView settingsPage = inputView.getMenuSettingsView();
        settingsPage.setEmojiPredictionEnabled(AppPreferences.getInstance().isEmojiPredictionEnabled());
        settingsPage.setAutoCorrectEnabled(AppPreferences.getInstance().isAutoCorrectEnabled());
        settingsPage.setPredictionsEnabled(AppPreferences.getInstance().isPredictionsEnabled());
        settingsPage.setNumbersRowEnabled(AppPreferences.getInstance().isNumbersRowEnabled());
        settingsPage.setArrowsEnabled(AppPreferences.getInstance().isArrowsKeyEnabled());
    }

    @Override
    public void onMenuToggled(boolean isOverlay)
    {
        MenuThemesPageView themesPage = inputView.getMenuThemesView();
        // Clears the page regardless of isOverlay. The list returns only when loadThemes or
        // onThemesChanged reloads it.
        themesPage.clearThemes();
        themesPage.clearSelection();
    }


    private void onFinishInputView() {}

    @Override
    public void onPreferenceChanged(int resId)
    {
        // Preference callbacks can arrive before setupInputView has stored the view; they are
        // dropped here.
        if (inputView == null) {
            return;
        }

        AppPreferences appPreferences = AppPreferences.getInstance();
        int id = resId;

        switch (id) {
            // A change to either the light or the dark theme key moves the highlight to the
            // current theme.
            case R.string.pref_key_current_theme_light:
            case R.string.pref_key_current_theme_dark:
                inputView.getMenuThemesView().selectCurrentTheme();
                break;

            case R.string.pref_key_numbers_row: {
                inputView.getMenuSettingsView().setNumbersRowEnabled(appPreferences.isNumbersRowEnabled());
                break;
            }

            case R.string.pref_key_arrows_key:
                inputView.getMenuSettingsView().setArrowsEnabled(appPreferences.isArrowsKeyEnabled());
                break;

            case R.string.pref_key_emoji_prediction:
                inputView.getMenuSettingsView().setEmojiPredictionEnabled(appPreferences.isEmojiPredictionEnabled());
                break;

            case R.string.pref_key_predictions:
                // Only predictions and autocorrect changes are logged, each with the new stored
                // value.
                AnalyticsTracker.getInstance().logEvent("keybaord_settings_tab", "word_prediction", appPreferences.isPredictionsEnabled());
                inputView.getMenuSettingsView().setPredictionsEnabled(appPreferences.isPredictionsEnabled());
                break;

            case R.string.pref_key_auto_correct:
                AnalyticsTracker.getInstance().logEvent("keybaord_settings_tab", "settings_autocorrect", appPreferences.isAutoCorrectEnabled());
                inputView.getMenuSettingsView().setAutoCorrectEnabled(appPreferences.isAutoCorrectEnabled());
                break;

            case R.string.pref_key_show_themes_tab_notification:
                // A change to the themes-tab flag re-evaluates the notification dot straight away.
                onFinishInputView();
                updateNotificationCircle();
                break;
        }
    }

    private void updateNotificationCircle()
    {
        // The dot is shown if either source is true. For example, with no unclaimed achievement
        // but the new-theme flag set, show is true.
        boolean show = hasUnclaimedAchievement() || hasNewThemeFlag();
        getService().getKeyboardHolder().getSuggestionStripView().setNotificationCircleVisible(show);
    }

    private boolean hasUnclaimedAchievement()
    {
        return GoogleApiHelper.getInstance().isAnyUnclaimedAchievement();
    }

    private boolean hasNewThemeFlag()
    {
        return AppPreferences.getInstance().shouldShowThemesTabNotification();
    }

    private class ThemeMenuListener implements MenuThemesPageView.ThemeSelectionListener
    {
        @Override
        public void onThemeSelected(ThemeInfo theme) {
            AnalyticsTracker.getInstance().logThemeSelected(theme.name);
            // Linear search by id, stopping at the first match. The store is loaded before the
            // matching slot is restored into it; a theme with no slot in themeEntities changes
            // nothing here.
            for (CustomSlotModel customSlotModel : themeEntities) {
                if (customSlotModel.id == theme.id) {
                    CustomThemeManager.getInstance().load();
                    CustomThemeManager.getInstance().restore(customSlotModel);
                    break;
                }
            }
        }

        @Override
        public void onThemeLongPressed(ThemeInfo theme, int index)
        {
            Log.d("##DO theme name", theme.name);
            AnalyticsTracker.getInstance().logThemeSelected(theme.name);
            // index is read as a position in a list where the usable built-in themes come first
            // and custom themes follow.
            int usableIndex = ThemeManager.getInstance().getUsableThemes().size();

            if(index < usableIndex) {
                ThemeManager.getInstance().selectTheme(theme);
            } else {
                // Counts down through non-reset store entries only and deletes the entry that
                // takes the counter below zero. Example: usableIndex 3, index 5 gives counter 2.
                // For entries [A, B(reset), C, D], the counter goes A→1, B stays 1, C→0, D→-1, so
                // D is deleted. At most one entry is deleted, and none if the counter never drops
                // below zero.
                int indexCounter = index - usableIndex;
                List<KeyboardSelection> themes = CustomThemeStore.getInstance().getThemeList();
                for (int i = 0; i < themes.size(); i++) {
                    if (indexCounter >= 0) {
                        if (!themes.get(i).isReset()) {
                            indexCounter--;
                        }
                        if (indexCounter < 0) {
                            deleteCustomTheme(themes.get(i).getTheme().id);
                        }
                    }
                }
            }
        }

        /** Deletes the saved slot from Room; if it is the keyboard's theme, the default theme takes its place. */
        private void deleteCustomTheme(int id) {
            // Only a slot present in themeEntities can be deleted. An id with no loaded slot is
            // ignored.
            for (CustomSlotModel customSlotModel : themeEntities) {
                if (customSlotModel.id == id) {
                    ThemeRepository.getInstance(getService().getApplication()).delete(customSlotModel);
                    if (ThemeManager.getInstance().getCurrentTheme().id == id) {
                        ThemeManager.getInstance().selectThemeById(-1, null);
                    }
                    break;
                }
            }
        }

        @Override
        public void onAddThemeClicked()
        {
            AnalyticsTracker.getInstance().logAddThemeClicked();
            Intent intent = new Intent(getContext2(), MainActivity.class);
            intent.putExtra("extra_go_to_trending_themes", true);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the service
            // context, not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext2().startActivity(intent);
        }

        @Override
        public void onSelectionCleared()
        {
            // Clearing the selection opens the same trending-themes screen as the add button, but
            // logs a different analytics event.
            AnalyticsTracker.getInstance().logMoreThemesClicked();
            Intent intent = new Intent(getContext2(), MainActivity.class);
            intent.putExtra("extra_go_to_trending_themes", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext2().startActivity(intent);
        }
    }

    private class ThemeChangeListener implements ThemeManager.ThemeListener
    {
        @Override
        public void onThemeApplied(ThemeInfo theme)
        {
        }

        @Override
        public void onThemeRemoved(ThemeInfo theme)
        {
        }

        /**
         * Only list changes are handled. Applying or removing a theme does nothing in this
         * listener.
         */
        @Override
        public void onThemesChanged(List<ThemeInfo> changedThemes)
        {
            // Theme-list changes can arrive before setupInputView has stored the view.
            if (inputView != null) {
                inputView.getMenuThemesView().loadThemes();
                inputView.getMenuThemesView().selectCurrentTheme();
            }
        }
    }

    /**
     * Shows the built-in themes immediately, then the custom slots when the repository delivers
     * them. Each call registers a new observer whose lifecycle owner is the service.
     */
    public void loadThemes() {
        final MenuThemesPageView menuThemesView = inputView.getMenuThemesView();
        menuThemesView.loadThemes();
        menuThemesView.selectCurrentTheme();

        ThemeRepository themeRepository = ThemeRepository.getInstance(this.getService().getApplication());
        themeRepository.getThemes().observe(this.getService(), new Observer<List<CustomSlotModel>>() {
            public void onChanged(List<CustomSlotModel> customSlotModels) {
                this.onThemeEntities(customSlotModels);
            }

            public void onThemeEntities(List<CustomSlotModel> themes) {
                // Keeps the delivered list itself for later id lookups. Each slot is wrapped in a
                // UriThemeEntry for display, and an empty list shows an empty custom section.
                MenuInputHandler.this.themeEntities = themes;
                List<ThemeInfo> themeInfoList = new ArrayList();

                CustomSlotModel customSlotModel;

                //update ui
                for (Iterator<CustomSlotModel> iterator = themes.iterator(); iterator.hasNext(); ) {
                    customSlotModel = iterator.next();
                    themeInfoList.add(new UriThemeEntry(customSlotModel));
                }
                menuThemesView.showThemes(themeInfoList);
            }
        });
    }

    /**
     * Each click flips or writes a stored preference. The matching toggle is redrawn later in
     * onPreferenceChanged.
     */
    private class SettingsMenuListener implements MenuSettingsPageView.Listener
    {
        @Override
        public void onNumbersRowClicked() {
            boolean numbersRow = !AppPreferences.getInstance().isNumbersRowEnabled();
            AppPreferences.getInstance().setNumbersRow(numbersRow);
        }

        @Override
        public void onArrowsClicked() {
            boolean arrowsKey = !AppPreferences.getInstance().isArrowsKeyEnabled();
            AppPreferences.getInstance().setArrowsKey(arrowsKey);
        }

        @Override
        public void onEmojiPredictionClicked() {
            // Both branches store the negated value, so each click simply toggles emoji
            // prediction.
            boolean emojiPredictionEnabled = AppPreferences.getInstance().isEmojiPredictionEnabled();

            if (emojiPredictionEnabled) {
                AppPreferences.getInstance().setEmojiPrediction(!emojiPredictionEnabled);
            } else {
                AppPreferences.getInstance().setEmojiPrediction(!emojiPredictionEnabled);
            }
        }

        @Override
        public void onAutoCorrectClicked()
        {
            // Autocorrect can be toggled only while predictions are on; otherwise the click is
            // ignored.
            if (AppPreferences.getInstance().isPredictionsEnabled()) {
                boolean autocorrect = !AppPreferences.getInstance().isAutoCorrectEnabled();
                AppPreferences.getInstance().setAutoCorrect(autocorrect);
            }
        }

        @Override
        public void onPredictionsClicked()
        {
            // Turning predictions off also forces autocorrect off. Turning predictions back on
            // leaves autocorrect off until it is toggled again.
            boolean predictionsEnabled = !AppPreferences.getInstance().isPredictionsEnabled();
            AppPreferences.getInstance().setPredictionsEnabled(predictionsEnabled);
            if (!predictionsEnabled) {
                AppPreferences.getInstance().setAutoCorrect(predictionsEnabled);
            }
        }

        @Override
        public void onMoreClicked()
        {
            Intent action = new Intent(getContext2(), SettingsActivity.class);
            action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Combined with NEW_TASK, CLEAR_TASK clears any existing task for the settings
            // activity before starting it, so settings open fresh.
            action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            action.putExtra("coming_from_kb", true);
            getContext2().startActivity(action);
        }

        @Override
        public void onLanguagesClicked()
        {
            Intent action = new Intent(getContext2(), SettingsActivity.class);
            action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Same launch as onMoreClicked, with an extra asking the settings screen to open its
            // languages section.
            action.putExtra("extra_go_to_langauges", true);
            action.putExtra("coming_from_kb", true);
            getContext2().startActivity(action);
        }
    }
}
