/*
 * Keeps the keyboard's settings and user data in the app's default SharedPreferences behind one
 * process-wide instance, and caches the values the keyboard reads often in fields. A fixed list of
 * setting keys is read into those fields at construction. Each key is read again, one at a time,
 * whenever a shared-preferences change listener reports it, and every such reload tells each
 * registered PreferenceChangeCallback which resource id changed. Many setters only write the
 * stored value and let that listener refresh the field, while others also set the field
 * themselves. Lists and objects such as languages, purchases and the theme are stored as strings
 * made by AppUtils.serialize and read back lazily. Several weekly statistics are kept as
 * comma-separated integers.
 */
package com.zenrelio.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.zenrelio.keyboard.app.googleapi.models.AchievementModel;
import com.zenrelio.keyboard.app.main.store.main.DownloadedSticker;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.appthemes.DarkModePrefs;
import com.zenrelio.keyboard.font.FontItem;
import com.zenrelio.keyboard.language.Language;
import com.zenrelio.keyboard.sound.SoundFile;
import com.zenrelio.keyboard.sync.ExpiringUnlock;
import com.zenrelio.keyboard.sync.RewardStore;
import com.zenrelio.keyboard.sync.StoredId;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.MathUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages cached values of all keyboard settings.
 */
public class AppPreferences {

    /**
     * Keys from here down are literal strings, not string resources. None is in preferenceKeyIds,
     * so a change to one never reloads a field and never reaches callbacks.
     */
    private final String lastUpdateDialogKey = "last-update-dialog-show-time";
    private final String userTokenKey = "user-token";
    private final String appOpenedKey = "app-opened";
    private final String promoEnabledKey = "promo-enabled";
    private final String ratingKey = "rating";
    private final String trendingGroupsKey = "trending-groups";
    private final String ratingDialogShownKey = "rating-follow-up-dialog-shown";
    private final String openThemesOnLaunchKey = "open-themes-on-launch";
    private final String promoTokenKey = "promo-token";
    private final String carPromoSubmittedKey = "car-promo-submitted";
    private final String menuArrowsEnabledKey = "menu-arrows-enabled";
    private final String keyboardItemKey = "applied-keyboard-item";
    private final String journeyStartDayKey = "journey-start-day";
    /**
     * Setting keys, as string resource ids, that are mirrored in fields. loadPreferences reads
     * each one at startup, and the change listener maps a changed key back to its id through this
     * array. Some ids, such as the theme name or the app language, have no case in applyPreference
     * and only produce a callback notification.
     */
    private static final int[] preferenceKeyIds = {
            R.string.pref_key_current_theme_light,
            R.string.pref_key_current_theme_name,
            R.string.pref_key_current_theme_dark,
            R.string.pref_key_app_language,
            R.string.pref_key_turkish_lang,
            R.string.pref_key_keyboard_size,
            R.string.pref_key_font_size,
            R.string.pref_key_vibration_enabled,
            R.string.pref_key_vibration,
            R.string.pref_key_sound_enabled,
            R.string.pref_key_sound,
            R.string.pref_key_predictions,
            R.string.pref_key_emoji_prediction,
            R.string.pref_key_auto_correct,
            R.string.pref_key_auto_capitalize,
            R.string.pref_key_arrows_key,
            R.string.pref_key_double_space_period,
            R.string.pref_key_numbers_row,
            R.string.pref_key_encryption_on,
            R.string.pref_key_symbols_hints,
            R.string.pref_key_swipe,
            R.string.pref_key_preview_enabled,
            R.string.pref_key_show_themes_tab_notification,
            R.string.pref_key_one_handed,
            R.string.pref_key_space_after_comma,
            R.string.pref_key_data_libs_init,
    };
    /**
     * The single shared instance, reached only through init, getInstance or getOrCreate; nothing
     * here resets it once built.
     */
    private static AppPreferences instance;
    /**
     * Application context, so the long-lived instance holds no activity; every key lookup and
     * resource read goes through it.
     */
    private final Context appContext;
    private final SharedPreferences preferences;
    /**
     * Registered callbacks, iterated by notifyPreferenceChanged and savePurchasedItems and
     * searched by identity in removeCallback.
     */
    private final io.a.a.a.a.c<PreferenceChangeCallback> callbacks = new io.a.a.a.a.a_2<>();
    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; a listener
     * created inline could be collected and would stop delivering changes.
     */
    private final PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener();
    /**
     * Position from 0 to 1 between the smallest and largest keyboard height, default 0.5; it also
     * scales every font size.
     */
    private float keyboardSize;
    /**
     * Factor from 0 to 1, default 0, multiplied with keyboardSize to pick font sizes.
     */
    private float fontSize;
    private boolean vibrationEnabled;
    /**
     * Stored level from 0 to 1; getVibrateDuration resets an out-of-range value to 0.
     */
    private float vibration;
    private boolean soundEnabled;
    /**
     * Stored level from 0 to 1; getSoundVolume resets an out-of-range value to 0.
     */
    private float sound;
    /**
     * loadPreferences replaces this starting value with the stored one, which defaults to true.
     */
    private boolean predictionsEnabled = true;
    private boolean autoCapitalize;
    private boolean autoSpace;
    private boolean doubleSpacePeriod;
    private boolean numbersRow;
    private boolean spaceAfterComma;
    private boolean previewEnabled;
    private boolean arrowsKey;
    private boolean symbolsHints;
    private boolean emojiPrediction;
    private boolean swipe;
    private boolean autoStartSignIn;
    private boolean shouldSignOut;
    /**
     * Theme for the current light or dark key. It is null until loaded, or when the stored value
     * did not deserialize to a ThemeInfo.
     */
    private ThemeInfo theme = null;
    private String translateFromLang;
    private String translateToLang;
    private String googleAccountName;
    private Language selectedLanguage;
    private ArrayList<AchievementModel> achievements;
    private ArrayList<Language> languagesList;
    private ArrayList<Language> installedLanguages;
    private ArrayList<RewardStore.RewardItem> purchasedItems;
    private ExpiringUnlock translateOption;
    private ArrayList<StoredId> dailyCoinsOptions;
    /**
     * Cached copy of the stored time difference, read at load and updated by setTimeDifference.
     */
    private long timeDifference;
    private boolean autoCorrect = false;
    /**
     * Null means not read yet. The first getCustomKeyboardSlotsCount call reads storage once and
     * keeps that value for the life of the instance.
     */
    private Integer customKeyboardSlotsCount = null;
    private boolean showThemesTabNotification = true;
    /**
     * Built lazily by getUsedStickers from the stored JSON array. Because it is a TreeSet, both
     * order and duplicate detection come from how StoreItem compares.
     */
    private Set<StoreItem> usedStickers;
    private String personalizedFont;
    /**
     * -1 means not loaded; the getter reads storage again for as long as the value stays -1.
     */
    private int personalizedFontId = -1;
    private String personalizedSound;
    private int personalizedSoundId = -1;
    private boolean dataLibsInit;
    /**
     * Registers the listener before loadPreferences so that no change between the two steps is
     * lost. No callbacks exist yet, so the notifications fired while loading reach no one.
     */
    private AppPreferences(Context context) {
        appContext = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        loadPreferences();
    }

    /**
     * Creates the instance exactly once. A second call throws IllegalStateException, so code that
     * may run more than once should use getOrCreate.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new AppPreferences(context);
    }

    /**
     * Throws IllegalStateException until init or getOrCreate has built the instance.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    /**
     * Builds the instance on first use and ignores the context on later calls. Unlike init, it
     * never throws on a repeat call.
     */
    public static AppPreferences getOrCreate(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void addCallback(PreferenceChangeCallback callback) {
        callbacks.a(callback);
    }

    /**
     * Removes every entry that is the very same object as callback, compared with == rather than
     * equals. An IllegalStateException from the iterator's remove is printed and the loop goes on.
     */
    public void removeCallback(PreferenceChangeCallback callback) {
        Iterator<PreferenceChangeCallback> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            if (callback == iterator.next()) {
                try {
                    iterator.remove();
                } catch (IllegalStateException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the extra rows to the base height for the given metrics. Example: a base of 800 px with
     * the numbers row becomes 800 + 200 = 1000 px, plus the menu arrows height when arrowsKey is
     * also on. arrowsKey adds nothing without the numbers row.
     */
    public int computeKeyboardHeight(DisplayMetrics displayMetrics) {
        int displayHeight = computeHeight(displayMetrics);
        if (numbersRow) {
            displayHeight += displayHeight / 4;
            if (arrowsKey) {
                displayHeight += appContext.getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
            }
        }
        return displayHeight;
    }

    /**
     * Works like computeKeyboardHeight but uses the current display and adds only 85% of a
     * quarter. Example: a base of 800 gives 800 / 4 = 200 by integer division, then 0.85 * 200 =
     * 170, so 970. The compound assignment truncates the double back to int.
     */
    public int getTotalKeyboardHeight() {
        int displayHeight = getScreenKeyboardHeight();
        if (numbersRow) {
            displayHeight += 0.85 * (displayHeight / 4);
            if (arrowsKey) {
                displayHeight += appContext.getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
            }
        }
        return displayHeight;
    }

    public float getKeyboardSize() {
        return keyboardSize;
    }

    /**
     * Rejects values outside 0 to 1 and only writes storage. The keyboardSize field is refreshed
     * when the change listener runs applyPreference, which then notifies callbacks.
     */
    public void setKeyboardSize(float size) {
        if (size < 0 || size > 1) {
            throw new IllegalArgumentException();
        }
        String key = appContext.getString(R.string.pref_key_keyboard_size);
        preferences.edit().putFloat(key, size).apply();
    }

    public int getScreenKeyboardHeight() {
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        return computeHeight(metrics);
    }

    /**
     * Portrait (rotation 0 or 180) bases the height on the screen width: width times 0.62,
     * truncated, with bounds at one half and one and a half times that, and keyboardSize picks the
     * point between them. Example: a width of 1080 gives 669, so the bounds are 334.5 and 1003.5.
     * Landscape instead takes both bounds as resource fractions of the shorter screen side.
     */
    private int computeHeight(DisplayMetrics displayMetrics) {
        float screenHeight;
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            double KEYBOARD_RATIO = 0.62;
            // The cast truncates: 1080 * 0.62 = 669.6 becomes 669.
            screenHeight = (int) (widthPixels * KEYBOARD_RATIO);
            float delta = screenHeight * 0.5f;
            float minScreenHeight = screenHeight - delta;
            float maxScreenHeight = screenHeight + delta;
            screenHeight = MathUtils.lerp(minScreenHeight, maxScreenHeight, keyboardSize);
        } else {
            // The shorter side is passed as both base and parent base of getFraction, so the
            // fraction resources apply to it whichever way round the metrics report width and
            // height.
            int minSize = Math.min(heightPixels, widthPixels);
            float minHeightFraction = appContext.getResources()
                    .getFraction(R.fraction.kbd_min_height_land, minSize, minSize);
            float maxHeightFraction = appContext.getResources()
                    .getFraction(R.fraction.kbd_max_height_land, minSize, minSize);
            screenHeight = MathUtils.lerp(minHeightFraction, maxHeightFraction, keyboardSize);
        }
        // Truncates the interpolated float to whole pixels.
        return (int) screenHeight;
    }

    /**
     * Uses fontSize * keyboardSize as the position between the two dimensions. With fontSize at
     * its default 0, the factor is 0 whatever the keyboard size, and a larger keyboardSize raises
     * the factor along with fontSize.
     */
    public int getCharKeyFontSize() {
        int minFontSize = appContext.getResources().getDimensionPixelSize(R.dimen.kbd_char_key_min_font_size);
        int maxFontSize = appContext.getResources().getDimensionPixelSize(R.dimen.kbd_char_key_max_font_size);
        return MathUtils.lerpInt(minFontSize, maxFontSize, fontSize * keyboardSize);
    }

    /**
     * Uses the same factor as getCharKeyFontSize, between the label key dimensions.
     */
    public int getLabelKeyFontSize() {
        int minFontSize = appContext.getResources().getDimensionPixelSize(R.dimen.kbd_label_key_min_font_size);
        int maxFontSize = appContext.getResources().getDimensionPixelSize(R.dimen.kbd_label_key_max_font_size);
        return MathUtils.lerpInt(minFontSize, maxFontSize, fontSize * keyboardSize);
    }

    /**
     * Half the char key size, truncated: 25 px gives 12.
     */
    public int getHalfCharKeyFontSize() {
        float size = getCharKeyFontSize();
        float fraction = 0.5f * size;
        return (int) fraction;
    }

    /**
     * Uses the same factor again, between the preview dimensions.
     */
    public int getPreviewFontSize() {
        int minFontSize = appContext.getResources().getDimensionPixelSize(R.dimen.kbd_preview_min_font_size);
        int maxFontSize = appContext.getResources().getDimensionPixelSize(R.dimen.kbd_preview_max_font_size);
        return MathUtils.lerpInt(minFontSize, maxFontSize, fontSize * keyboardSize);
    }

    /**
     * Stores the serialized theme under whichever light or dark key DarkModePrefs reports as
     * current, and notifies callbacks with that id directly. The write also reaches the change
     * listener, whose applyPreference for the same key deserializes the theme again and notifies a
     * second time.
     */
    public void setTheme(ThemeInfo theme) {
        int currentTheme = DarkModePrefs.getCurrentThemeKey();
        this.theme = theme;
        String key = appContext.getResources().getString(currentTheme);
        preferences.edit().putString(key, AppUtils.serialize(theme)).apply();
        notifyPreferenceChanged(currentTheme);
    }

    /**
     * Compares the time since the stored show time with impressionPeriodMs. A stored 0 returns
     * true at once. With nothing stored, the default -1 makes the elapsed time slightly more than
     * the current clock value, so the result is true for any period shorter than that.
     */
    public boolean shouldShowUpdateDialog(long impressionPeriodMs) {
        long lastDialogShow = preferences.getLong(lastUpdateDialogKey, -1L);
        if (lastDialogShow == 0L) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastDialogShow) > impressionPeriodMs;
    }

    /**
     * Records the current time, which restarts the period checked by shouldShowUpdateDialog.
     */
    public void markUpdateDialogShown() {
        preferences.edit().putLong(lastUpdateDialogKey, System.currentTimeMillis()).apply();
    }

    /**
     * Loads the theme for the current light or dark key when none is cached. A value of another
     * type leaves it null, and a null result is retried on the next call.
     */
    public ThemeInfo getTheme() {
        if (theme == null) {
            try {
                int currentTheme = DarkModePrefs.getCurrentThemeKey();
                String themeStr = preferences.getString(appContext.getResources().getString(currentTheme), null);
                if (themeStr != null) {
                    theme = (ThemeInfo) AppUtils.deserialize(themeStr);
                }
            } catch (ClassCastException e) {
                theme = null;
            }
        }
        return theme;
    }

    /**
     * Creates an empty ExpiringUnlock if none is cached. It then applies only the first positive
     * argument, in the order turkish, japanese, english: turkish sets the lifetime option,
     * japanese the thirty-day option and english the ninety-day option. Example: (5, 0, 3) sets
     * only the lifetime option, with 3. When all three are zero or negative, nothing is set, but
     * the object is still saved.
     */
    public void setTranslateLimit(long english, long japanese, long turkish) {
        if (translateOption == null) {
            ExpiringUnlock option = new ExpiringUnlock();
            assignTranslateOption(option);
        }
        if (turkish > 0) {
            translateOption.setLifetimeOption(turkish);
        } else if (japanese > 0) {
            translateOption.setThirtyDayOption(japanese);
        } else if (english > 0) {
            translateOption.setNinetyDayOption(english);
        }
        setTranslateOption(translateOption);
    }

    /**
     * Caches the option and stores its serialized form. This key is not in preferenceKeyIds, so no
     * callback hears of it.
     */
    public void setTranslateOption(ExpiringUnlock option) {
        assignTranslateOption(option);
        String key = appContext.getResources().getString(R.string.pref_key_translate_option);
        preferences.edit().putString(key, AppUtils.serialize(option)).apply();
    }

    /**
     * Loads the stored option on first use. The result stays null when nothing is stored or the
     * value is not an ExpiringUnlock, and loading is then retried on each call.
     */
    public ExpiringUnlock getTranslateOption() {
        if (translateOption == null) {
            try {
                String key = appContext.getResources().getString(R.string.pref_key_translate_option);
                String unlockStr = preferences.getString(key, null);
                if (unlockStr != null) {
                    assignTranslateOption((ExpiringUnlock) AppUtils.deserialize(unlockStr));
                }
            } catch (ClassCastException e) {
                assignTranslateOption(null);
            }
        }
        return translateOption;
    }

    private void assignTranslateOption(ExpiringUnlock option) {
        translateOption = option;
    }

    /**
     * Returns the matching resource id itself, not a position in the array. 0 means the changed
     * key is not a cached setting, which applyPreference treats as nothing to do. Each call
     * resolves the ids to strings one by one until it finds a match.
     */
    private int indexOfPrefKey(String key) {
        for (int resId : preferenceKeyIds) {
            if (key.equals(appContext.getResources().getString(resId))) {
                return resId;
            }
        }
        // not one of the cached keys
        return 0;
    }

    /**
     * Passes the resource id, not the key string, to each registered callback.
     */
    private void notifyPreferenceChanged(int resId) {
        for (PreferenceChangeCallback callback : callbacks) {
            callback.onPreferenceChanged(resId);
        }
    }

    /**
     * The loop fills the simple settings and the theme through applyPreference; the lists and
     * account fields are then read directly. purchasedItems is never null afterwards, because
     * readPurchasedItems falls back to an empty list, and addPurchasedItem relies on this.
     */
    private void loadPreferences() {
        for (int key : preferenceKeyIds) {
            applyPreference(key);
        }
        languagesList = readLanguagesList();
        installedLanguages = readInstalledLanguages();
        achievements = readAchievements();
        purchasedItems = readPurchasedItems();
        timeDifference = readTimeDifference();
        translateFromLang = getTranslateFromLangCode();
        translateToLang = getTranslateToLangCode();
        googleAccountName = readGoogleAccountName();
        autoStartSignIn = readAutoStartSignIn();
        shouldSignOut = readShouldSignOut();
        selectedLanguage = readSelectedLanguage();
        // getTranslateOption already stores what it reads, so this assignment repeats it with the
        // same value.
        assignTranslateOption(getTranslateOption());
        dailyCoinsOptions = readDailyCoinsOptions();
    }

    public boolean shouldShowThemesTabNotification() {
        return showThemesTabNotification;
    }

    /**
     * Like the other plain setters below, writes storage only. The cached field and the callbacks
     * are updated through the change listener once apply records the change.
     */
    public void setPredictionsEnabled(boolean predictionsEnabled) {
        String key = appContext.getResources().getString(R.string.pref_key_predictions);
        preferences.edit().putBoolean(key, predictionsEnabled).apply();
    }

    public void setEmojiPrediction(boolean emojiPrediction) {
        String key = appContext.getResources().getString(R.string.pref_key_emoji_prediction);
        preferences.edit().putBoolean(key, emojiPrediction).apply();
    }

    public void setDoubleSpacePeriod(boolean doubleSpacePeriod) {
        String key = appContext.getResources().getString(R.string.pref_key_double_space_period);
        preferences.edit().putBoolean(key, doubleSpacePeriod).apply();
    }

    public void setSpaceAfterComma(boolean spaceAfterComma) {
        String key = appContext.getResources().getString(R.string.pref_key_space_after_comma);
        preferences.edit().putBoolean(key, spaceAfterComma).apply();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        String key = appContext.getResources().getString(R.string.pref_key_swipe);
        preferences.edit().putBoolean(key, swipeEnabled).apply();
    }

    public void setAutoCapitalize(boolean autoCapitalize) {
        String key = appContext.getResources().getString(R.string.pref_key_auto_capitalize);
        preferences.edit().putBoolean(key, autoCapitalize).apply();
    }

    public void setSoundEnabled(boolean soundEnabled) {
        String key = appContext.getResources().getString(R.string.pref_key_sound_enabled);
        preferences.edit().putBoolean(key, soundEnabled).apply();
    }

    public void setAutoCorrect(boolean enabled) {
        String key = appContext.getResources().getString(R.string.pref_key_auto_correct);
        preferences.edit().putBoolean(key, enabled).apply();
    }

    /**
     * Not a cached key: its getter reads storage on every call, and no callback is notified.
     */
    public void setAutoCorrectTemporarilyDisabled(boolean enabled) {
        String key = appContext.getResources().getString(R.string.pref_key_auto_correct_temporary_disabled);
        preferences.edit().putBoolean(key, enabled).apply();
    }

    public boolean isAutoCorrectTemporarilyDisabled() {
        String key = appContext.getResources().getString(R.string.pref_key_auto_correct_temporary_disabled);
        return preferences.getBoolean(key, false);
    }

    public void setPreviewEnabled(boolean enabled) {
        String key = appContext.getResources().getString(R.string.pref_key_preview_enabled);
        preferences.edit().putBoolean(key, enabled).apply();
    }

    public void setSymbolsHints(boolean enabled) {
        String key = appContext.getResources().getString(R.string.pref_key_symbols_hints);
        preferences.edit().putBoolean(key, enabled).apply();
    }

    /**
     * Where the is_tablet_device resource is true, forces the cached flag to false on every call,
     * whatever is stored. The stored value itself stays unchanged.
     */
    public boolean isPreviewEnabled() {
        if (appContext.getResources().getBoolean(R.bool.is_tablet_device)) {
            previewEnabled = false;
        }
        return previewEnabled;
    }

    public boolean isPredictionsEnabled() {
        return predictionsEnabled;
    }

    public boolean isEmojiPredictionEnabled() {
        return emojiPrediction;
    }

    public boolean isAutoCorrectEnabled() {
        return autoCorrect;
    }

    public boolean isAutoCapitalizeEnabled() {
        return autoCapitalize;
    }

    public boolean isAutoSpaceEnabled() {
        return autoSpace;
    }

    public boolean isDoubleSpacePeriodEnabled() {
        return doubleSpacePeriod;
    }

    public boolean isNumbersRowEnabled() {
        return numbersRow;
    }

    public boolean isArrowsKeyEnabled() {
        return arrowsKey;
    }

    public boolean isSymbolsHintsEnabled() {
        return symbolsHints;
    }

    public boolean isSwipeEnabled() {
        return swipe;
    }

    public boolean isSpaceAfterCommaEnabled() {
        return spaceAfterComma;
    }

    /**
     * Sets the field at once as well as writing storage, so computeKeyboardHeight sees the new
     * value before the listener reloads it.
     */
    public void setNumbersRow(boolean enabled) {
        numbersRow = enabled;
        String key = appContext.getResources().getString(R.string.pref_key_numbers_row);
        preferences.edit().putBoolean(key, enabled).apply();
    }

    /**
     * Sets the field immediately for the same reason as setNumbersRow.
     */
    public void setArrowsKey(boolean enabled) {
        arrowsKey = enabled;
        String key = appContext.getResources().getString(R.string.pref_key_arrows_key);
        preferences.edit().putBoolean(key, enabled).apply();
    }

    public boolean isOnboardingRunning() {
        String key = appContext.getResources().getString(R.string.pref_key_onboarding_running);
        return preferences.getBoolean(key, false);
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Hands the 0 to 1 level to MathUtils.lerp with bounds 0.1 and 1.0. A level outside 0 to 1 is
     * first reset to 0 in the cache.
     */
    public float getSoundVolume() {
        if (sound < 0 || sound > 1) {
            sound = 0.0f;
        }
        return MathUtils.lerp(0.1f, 1.0f, sound);
    }

    /**
     * The duration bounds come from integer resources. An out-of-range level is reset to 0 in the
     * cache before interpolating, and the float result is truncated.
     */
    public int getVibrateDuration() {
        Resources resources = appContext.getResources();
        float minDuration = resources.getInteger(R.integer.kbd_min_vibrate_duration);
        float maxDuration = resources.getInteger(R.integer.kbd_max_vibrate_duration);
        if (vibration < 0 || vibration > 1) {
            vibration = 0.0f;
        }
        return (int) MathUtils.lerp(minDuration, maxDuration, vibration);
    }

    /**
     * Writes without a range check. An out-of-range value is stored as given and is only replaced
     * by 0 inside getVibrateDuration.
     */
    public void setVibration(float vibration) {
        this.vibration = vibration;
        String key = appContext.getResources().getString(R.string.pref_key_vibration);
        preferences.edit().putFloat(key, vibration).apply();
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * Reloads one cached field from storage for a resource id from preferenceKeyIds, then notifies
     * callbacks with that id, even when the id has no case of its own. Id 0, which stands for a
     * key outside the cached set, returns before anything happens. The defaults here are what a
     * fresh install sees.
     */
    private void applyPreference(int resId) {
        if (resId == 0) {
            return;
        }
        String key = appContext.getResources().getString(resId);
        switch (resId) {
            // This switch needs the R.string ids to be constant expressions.
            case R.string.pref_key_keyboard_size:
                keyboardSize = preferences.getFloat(key, 0.5f);
                break;
            // Both the light and the dark key land here, but the field is set only when the key is
            // the one DarkModePrefs reports as current. Saving the other mode's theme therefore
            // leaves the active theme alone. A value of another type is skipped without clearing
            // the cache.
            case R.string.pref_key_current_theme_light:
            case R.string.pref_key_current_theme_dark:
                try {
                    String themeStr = preferences.getString(key, null);
                    if (themeStr != null) {
                        Object themeInfo = AppUtils.deserialize(themeStr);
                        if (themeInfo instanceof ThemeInfo && resId == DarkModePrefs.getCurrentThemeKey()) {
                            theme = (ThemeInfo) themeInfo;
                        }
                    }
                } catch (ClassCastException e) {
                    theme = null;
                }

                break;
            case R.string.pref_key_font_size:
                fontSize = preferences.getFloat(key, 0);
                break;
            case R.string.pref_key_sound_enabled:
                // The default comes from a boolean resource rather than a literal.
                soundEnabled = preferences.getBoolean(key, appContext.getResources().getBoolean(R.bool.pref_default_sound_enabled));
                break;
            case R.string.pref_key_sound:
                sound = preferences.getFloat(key, 0.0f);
                break;
            case R.string.pref_key_vibration_enabled:
                vibrationEnabled = preferences.getBoolean(key, true);
                break;
            case R.string.pref_key_arrows_key:
                arrowsKey = preferences.getBoolean(key, false);
                break;
            case R.string.pref_key_preview_enabled:
                previewEnabled = preferences.getBoolean(key, true);
                break;
            case R.string.pref_key_vibration:
                vibration = preferences.getFloat(key, 0.0f);
                break;
            case R.string.pref_key_predictions:
                predictionsEnabled = preferences.getBoolean(key, true);
                break;
            case R.string.pref_key_emoji_prediction:
                emojiPrediction = preferences.getBoolean(key, true);
                break;
            case R.string.pref_key_auto_capitalize:
                autoCapitalize = preferences.getBoolean(key, true);
                break;
            case R.string.pref_key_double_space_period:
                doubleSpacePeriod = preferences.getBoolean(key, false);
                break;
            case R.string.pref_key_auto_correct:
                autoCorrect = preferences.getBoolean(key, false);
                break;
            case R.string.pref_key_space_after_comma:
                spaceAfterComma = preferences.getBoolean(key, true);
                break;
            // Defaults to on, so a fresh install adds a quarter to the keyboard height in
            // computeKeyboardHeight.
            case R.string.pref_key_numbers_row:
                numbersRow = preferences.getBoolean(key, true);
                break;
            case R.string.pref_key_symbols_hints:
                symbolsHints = preferences.getBoolean(key, false);
                break;
            case R.string.pref_key_swipe:
                swipe = preferences.getBoolean(key, true);
                break;
            case R.string.pref_key_show_themes_tab_notification:
                showThemesTabNotification = preferences.getBoolean(key, true);
                break;
                case R.string.pref_key_data_libs_init:
                dataLibsInit = preferences.getBoolean(key, false);
                break;
            // Keys with no case of their own, such as the theme name, app language or one-handed
            // keys, land here and still notify callbacks.
            default:
                break;
        }
        notifyPreferenceChanged(resId);

    }

    /**
     * Overwrites the sticker's slug with the used_sticker string first, so the caller's object is
     * changed even when it is already in the set. The set decides duplicates. Only a new sticker
     * is appended to the stored JSON array, which is read back from storage rather than rebuilt
     * from the set. Any failure while appending is printed, and the set keeps the sticker
     * regardless.
     */
    public void addUsedSticker(StoreItem sticker) {
        sticker.slug = appContext.getResources().getString(R.string.used_sticker);
        // getUsedStickers fills the set and, on a first run, stores an empty array so that the
        // read below parses.
        if (usedStickers == null) {
            getUsedStickers();
        }
        if (usedStickers.add(sticker)) {
            try {
                JSONArray array = new JSONArray(preferences.getString(appContext.getResources().getString(R.string.pref_key_used_sticker), ""));
                array.put(sticker.toJson());
                saveUsedStickers(array);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the set once from the stored JSON array and returns the live set, so any change a
     * caller makes goes straight into the cache.
     */
    public Set<StoreItem> getUsedStickers() {
        if (usedStickers == null) {
            usedStickers = new TreeSet<>();
            try {
                // With nothing stored, the empty default is not a JSON array, so org.json throws
                // JSONException. The catch then stores an empty array, which later reads parse as
                // zero stickers. A non-object entry part way through also throws: the stickers
                // read before it stay in the set, but storage is replaced by an empty array.
                JSONArray array = new JSONArray(preferences.getString(appContext.getResources().getString(R.string.pref_key_used_sticker), ""));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    usedStickers.add(StoreItem.fromJson(jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                saveUsedStickers(new JSONArray());
            }
        }
        return usedStickers;
    }

    /**
     * Writes the whole array as one string; a null array writes nothing.
     */
    private void saveUsedStickers(JSONArray array) {
        if (array == null) {
            return;
        }
        preferences.edit().putString(appContext.getResources().getString(R.string.pref_key_used_sticker), array.toString()).apply();
    }

    /**
     * Returns null when nothing is stored or the stored value is not a list. The element type is
     * not checked, so a wrong element shows up only as a ClassCastException when an item is used.
     */
    public ArrayList<Language> readLanguagesList() {
        String json = preferences.getString(appContext.getResources().getString(R.string.pref_key_languages_list), null);
        ArrayList<Language> languages = null;
        if (json != null) {
            Object object = AppUtils.deserialize(json);
            if (object instanceof ArrayList) {
                languages = (ArrayList<Language>) object;
            }
        }
        return languages;
    }

    /**
     * Reads storage only while the cache is null. After clearUserData, the next call reads the
     * now-removed key and gets null again.
     */
    public ArrayList<AchievementModel> getAchievements() {
        if (achievements == null) {
            achievements = readAchievements();
        }
        return achievements;
    }

    /**
     * Follows the same pattern as readLanguagesList, for the achievements key.
     */
    public ArrayList<AchievementModel> readAchievements() {
        String json = preferences.getString(appContext.getResources().getString(R.string.pref_key_achievements_list), null);
        ArrayList<AchievementModel> achievements = null;
        if (json != null) {
            Object object = AppUtils.deserialize(json);
            if (object instanceof ArrayList) {
                achievements = (ArrayList<AchievementModel>) object;
            }
        }
        return achievements;
    }

    /**
     * Stores the whole list but does not touch installedLanguages; addInstalledLanguage and
     * removeInstalledLanguage keep that list in step themselves.
     */
    public void saveInstalledLanguages(ArrayList<Language> installedLanguages) {
        preferences.edit().putString(appContext.getResources().getString(R.string.pref_key_languages_installed), AppUtils.serialize(installedLanguages)).apply();
    }

    /**
     * No field caches these, so every call deserializes storage afresh.
     */
    public ArrayList<DownloadedSticker> readDownloadedStickers() {
        String json = preferences.getString(appContext.getResources().getString(R.string.pref_key_downloaded_stickers), null);
        ArrayList<DownloadedSticker> downloadedStickers = null;
        if (json != null) {
            Object object = AppUtils.deserialize(json);
            if (object instanceof ArrayList) {
                downloadedStickers = (ArrayList<DownloadedSticker>) object;
            }
        }
        return downloadedStickers;
    }

    /**
     * Reads, appends and writes back. There is no duplicate check, so adding the same sticker
     * twice stores it twice.
     */
    public void addDownloadedSticker(DownloadedSticker downloadedSticker) {
        ArrayList<DownloadedSticker> downloadedStickers = readDownloadedStickers();
        if (downloadedStickers == null) {
            downloadedStickers = new ArrayList<>();
        }
        downloadedStickers.add(downloadedSticker);
        preferences.edit().putString(appContext.getResources().getString(R.string.pref_key_downloaded_stickers), AppUtils.serialize(downloadedStickers)).apply();
    }

    /**
     * Null when nothing is stored or the value is not a Language.
     */
    public Language readSelectedLanguage() {
        String json = preferences.getString(appContext.getResources().getString(R.string.pref_key_selected_lang), null);
        Language selectedLanguage = null;
        if (json != null) {
            Object object = AppUtils.deserialize(json);
            if (object instanceof Language) {
                selectedLanguage = (Language) object;
            }
        }
        return selectedLanguage;
    }

    /**
     * Writes storage and then the cache. The key is not in preferenceKeyIds, so no callback is
     * told.
     */
    public void setSelectedLanguage(Language selectedLanguage) {
        preferences.edit().putString(appContext.getResources().getString(R.string.pref_key_selected_lang), AppUtils.serialize(selectedLanguage)).apply();
        this.selectedLanguage = selectedLanguage;
    }

    public Language getSelectedLanguage() {
        return selectedLanguage;
    }

    /**
     * Goes through getInstalledLanguages first, so the three default languages are already in the
     * list. Duplicates are found with equals. A new language is marked enabled before it is added,
     * and the whole list is then saved, which also stores the defaults.
     */
    public void addInstalledLanguage(Language language) {
        if (installedLanguages == null) {
            getInstalledLanguages();
        }
        if (!installedLanguages.contains(language)) {
            language.setEnabled(true);
            installedLanguages.add(language);
            saveInstalledLanguages(installedLanguages);
        }
    }

    /**
     * Removal uses equals. A language that is not in the list changes nothing, and nothing is
     * written. The list can become empty, in which case the next getInstalledLanguages call
     * rebuilds the defaults.
     */
    public void removeInstalledLanguage(Language language) {
        if (installedLanguages == null) {
            getInstalledLanguages();
        }
        if (installedLanguages.contains(language)) {
            installedLanguages.remove(language);
            saveInstalledLanguages(installedLanguages);
        }
    }

    public ArrayList<Language> readInstalledLanguages() {
        String json = preferences.getString(appContext.getResources().getString(R.string.pref_key_languages_installed), null);
        ArrayList<Language> installedLanguages = null;
        if (json != null) {
            Object object = AppUtils.deserialize(json);
            if (object instanceof ArrayList) {
                installedLanguages = (ArrayList<Language>) object;
            }
        }
        return installedLanguages;
    }

    public ArrayList<Language> getLanguagesList() {
        if (languagesList == null) {
            languagesList = readLanguagesList();
        }
        return languagesList;
    }

    /**
     * An empty cache counts as not loaded, so storage is read again. If storage also holds nothing
     * or an empty list, three defaults are built: Turkish QWERTY, Turkish and US English. These
     * defaults exist only in memory until a later add or remove saves the list.
     */
    public ArrayList<Language> getInstalledLanguages() {
        if (installedLanguages == null || installedLanguages.size() == 0) {
            installedLanguages = readInstalledLanguages();
        }
        if (installedLanguages == null || installedLanguages.size() == 0) {
            installedLanguages = new ArrayList<Language>();
            Language turkishQ = new Language("Türkçe (QWERTY)", "Türkçe", "tr_Q", true, false);
            Language turkish = new Language("Türkçe (Turkish)", "Türkçe", "tr", true, false);
            Language english = new Language("English (QWERTY)", "English", "en_US", true, false);
            installedLanguages.add(turkishQ);
            installedLanguages.add(turkish);
            installedLanguages.add(english);
        }
        return installedLanguages;
    }

    public int getSignInCancellations() {
        return preferences.getInt(appContext.getResources().getString(R.string.pref_key_sign_in_cancellations), 0);
    }

    public void resetSignInCancellations() {
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_key_sign_in_cancellations), 0).apply();
    }

    /**
     * Reads, adds one and writes back, then returns the new count: a stored 2 becomes 3.
     */
    public int incrementSignInCancellations() {
        int signInCancalations = getSignInCancellations();
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_key_sign_in_cancellations), (signInCancalations + 1)).apply();
        return signInCancalations + 1;
    }

    /**
     * Writes storage only; dailyCoinsOptions keeps whatever list it already holds.
     */
    public void saveDailyCoinsOptions(ArrayList<StoredId> dailyCoinsOptions) {
        preferences.edit().putString(appContext.getResources().getString(R.string.pref_key_daily_coins_options_list), AppUtils.serialize(dailyCoinsOptions)).apply();
    }

    /**
     * Reads storage only while the cache is null. A missing value stays null and is tried again on
     * the next call.
     */
    public ArrayList<StoredId> getDailyCoinsOptions() {
        if (dailyCoinsOptions == null) {
            dailyCoinsOptions = readDailyCoinsOptions();
        }
        return dailyCoinsOptions;
    }

    public ArrayList<StoredId> readDailyCoinsOptions() {
        String json = preferences.getString(appContext.getResources().getString(R.string.pref_key_daily_coins_options_list), null);
        ArrayList<StoredId> dailyCoinsOptions = null;
        if (json != null) {
            Object object = AppUtils.deserialize(json);
            if (object instanceof ArrayList) {
                dailyCoinsOptions = (ArrayList<StoredId>) object;
            }
        }
        return dailyCoinsOptions;
    }

    /**
     * Relies on purchasedItems being non-null, which loadPreferences and clearUserData ensure.
     * Duplicates are found with equals. A new item is appended to the cached list, and the whole
     * list is saved, which notifies callbacks.
     */
    public void addPurchasedItem(RewardStore.RewardItem purchasedItem) {
        if (!purchasedItems.contains(purchasedItem)) {
            purchasedItems.add(purchasedItem);
            savePurchasedItems(purchasedItems);
        }
    }

    public ArrayList<RewardStore.RewardItem> getPurchasedItems() {
        if (purchasedItems == null) {
            purchasedItems = readPurchasedItems();
        }
        return purchasedItems;
    }

    /**
     * Unlike the other readers, falls back to an empty list instead of null.
     */
    private ArrayList<RewardStore.RewardItem> readPurchasedItems() {
        String json = preferences.getString(appContext.getResources().getString(R.string.pref_key_purchased_items_list), null);
        ArrayList<RewardStore.RewardItem> purchasedItems = null;
        if (json != null) {
            Object object = AppUtils.deserialize(json);
            if (object instanceof ArrayList) {
                purchasedItems = (ArrayList<RewardStore.RewardItem>) object;
            }
        }
        if (purchasedItems == null) {
            purchasedItems = new ArrayList<>();
        }
        return purchasedItems;
    }

    /**
     * Notifies callbacks directly, because this key is not in preferenceKeyIds and the change
     * listener ignores it.
     */
    public void savePurchasedItems(ArrayList<RewardStore.RewardItem> purchasedItems) {
        preferences.edit().putString(appContext.getResources().getString(R.string.pref_key_purchased_items_list), AppUtils.serialize(purchasedItems)).apply();
        for (PreferenceChangeCallback callback : callbacks) {
            callback.onPreferenceChanged(R.string.pref_key_purchased_items_list);
        }
    }

    /**
     * Coin counts are not cached; reads and writes go straight to storage, and a missing value
     * reads as 0.
     */
    public void setAchievementCoins(int currentAchievementCoins) {
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_key_achievements_coins), currentAchievementCoins).apply();
    }

    public int getAchievementCoins() {
        return preferences.getInt(appContext.getResources().getString(R.string.pref_key_achievements_coins), 0);
    }

    public void setThemesCoins(int currentThemesCoins) {
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_key_themes_coins), currentThemesCoins).apply();
    }

    public int getThemesCoins() {
        return preferences.getInt(appContext.getResources().getString(R.string.pref_key_themes_coins), 0);
    }

    /**
     * Resets the in-memory purchases to an empty list and drops the achievements cache. It then
     * removes the stored purchases, achievements, coins and themes-bought keys in one synchronous
     * commit, so they are gone before the method returns. The listener maps each removed key to 0,
     * so no callback is notified.
     */
    public void clearUserData() {
        purchasedItems = new ArrayList<>();
        achievements = null;
        String key = appContext.getResources().getString(R.string.pref_key_purchased_items_list);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.remove(appContext.getResources().getString(R.string.pref_key_achievements_list));
        editor.remove(appContext.getResources().getString(R.string.pref_key_current_coins));
        editor.remove(appContext.getResources().getString(R.string.pref_key_achievements_coins));
        editor.remove(appContext.getResources().getString(R.string.pref_key_themes_coins));
        editor.remove(appContext.getResources().getString(R.string.pref_key_nr_themes_bought));
        editor.commit();
    }

    /**
     * Defaults to true when nothing has been stored.
     */
    public boolean readAutoStartSignIn() {
        return preferences.getBoolean(appContext.getResources()
                        .getString(R.string.pref_key_auto_start_sign_in),
                true);
    }

    public boolean readShouldSignOut() {
        return preferences.getBoolean(appContext.getResources()
                        .getString(R.string.pref_key_should_sign_out),
                false);
    }

    /**
     * These getters return values cached at load; the setters below keep the cache and storage in
     * step.
     */
    public boolean isAutoStartSignIn() {
        return autoStartSignIn;
    }

    public boolean shouldSignOut() {
        return shouldSignOut;
    }

    public long readTimeDifference() {
        return preferences.getLong(appContext.getResources()
                        .getString(R.string.pref_key_time_difference),
                0);
    }

    public void setAutoStartSignIn(boolean autoStartSignIn) {
        this.autoStartSignIn = autoStartSignIn;
        String key = appContext.getResources().getString(R.string.pref_key_auto_start_sign_in);
        preferences.edit().putBoolean(key, autoStartSignIn).apply();
    }

    public void setShouldSignOut(boolean shouldSignOut) {
        this.shouldSignOut = shouldSignOut;
        String key = appContext.getResources().getString(R.string.pref_key_should_sign_out);
        preferences.edit().putBoolean(key, shouldSignOut).apply();
    }

    public void setTimeDifference(long timeDifference) {
        this.timeDifference = timeDifference;
        String key = appContext.getResources().getString(R.string.pref_key_time_difference);
        preferences.edit().putLong(key, timeDifference).apply();
    }

    /**
     * Null until an account name has been stored.
     */
    public String readGoogleAccountName() {
        String key = appContext.getResources().getString(R.string.pref_key_current_google_account_name);
        return preferences.getString(key,
                null);
    }

    public void setGoogleAccountName(String googleAccountName) {
        this.googleAccountName = googleAccountName;
        String key = appContext.getResources().getString(R.string.pref_key_current_google_account_name);
        preferences.edit().putString(key,
                googleAccountName).apply();
    }

    /**
     * Not cached: read from storage each time, null until set.
     */
    public String getGoogleEmail() {
        String key = appContext.getResources().getString(R.string.pref_key_current_google_email);
        return preferences.getString(key,
                null);
    }

    public void setGoogleEmail(String googleEmail) {
        String key = appContext.getResources().getString(R.string.pref_key_current_google_email);
        preferences.edit().putString(key,
                googleEmail).apply();
    }

    /**
     * Reads storage directly, with en as the default; loadPreferences uses it to seed
     * translateToLang.
     */
    public String getTranslateToLangCode() {
        String key = appContext.getResources().getString(R.string.pref_key_translate_to_lang_code);
        return preferences.getString(key,
                "en");
    }

    /**
     * Writes storage only. The cached translateToLang changes only through setTranslateToLang,
     * which calls this after updating the field.
     */
    public void setTranslateToLangCode(String translateToLang) {
        String key = appContext.getResources().getString(R.string.pref_key_translate_to_lang_code);
        preferences.edit().putString(key,
                translateToLang).apply();
    }

    /**
     * Defaults to tr; also seeds translateFromLang at load.
     */
    public String getTranslateFromLangCode() {
        String key = appContext.getResources().getString(R.string.pref_key_translate_from_lang_code);
        return preferences.getString(key,
                "tr");
    }

    /**
     * Unlike setTranslateToLangCode, also updates the cached field.
     */
    public void setTranslateFromLangCode(String translateFromLang) {
        this.translateFromLang = translateFromLang;
        String key = appContext.getResources().getString(R.string.pref_key_translate_from_lang_code);
        preferences.edit().putString(key,
                translateFromLang).apply();
    }

    public String getGoogleAccountName() {
        return googleAccountName;
    }

    public String getTranslateFromLang() {
        return translateFromLang;
    }

    /**
     * Assigns the field, then calls setTranslateFromLangCode, which assigns it again and writes
     * storage.
     */
    public void setTranslateFromLang(String translateFromLang) {
        this.translateFromLang = translateFromLang;
        setTranslateFromLangCode(translateFromLang);
    }

    public String getTranslateToLang() {
        return translateToLang;
    }

    /**
     * Keeps the cache and storage in step, which setTranslateToLangCode alone does not.
     */
    public void setTranslateToLang(String translateToLang) {
        this.translateToLang = translateToLang;
        setTranslateToLangCode(translateToLang);
    }

    /**
     * Reads storage once; later changes to the stored count are not seen by this instance.
     */
    public int getCustomKeyboardSlotsCount() {
        if (customKeyboardSlotsCount == null) {
            customKeyboardSlotsCount = preferences.getInt(appContext.getResources().getString(R.string.pref_custom_keyboard_slots_count), 0);
        }
        return customKeyboardSlotsCount;
    }

    /**
     * The default is the file name of a FontItem built from the default item title. The value is
     * cached after the first read.
     */
    public String getPersonalizedFont() {
        if (personalizedFont == null) {
            personalizedFont = preferences.getString(appContext.getResources().getString(R.string.pref_personalize_fonts),
                    new FontItem(appContext.getResources().getString(R.string.personalize_default_item_title)).getFileName());
        }
        return personalizedFont;
    }

    public void setPersonalizedFont(FontItem item) {
        personalizedFont = item.getFileName();
        preferences.edit().putString(appContext.getResources().getString(R.string.pref_personalize_fonts),
                personalizedFont).apply();
    }

    /**
     * -1 means both not loaded and no stored id, so while storage has nothing the read is repeated
     * on each call.
     */
    public int getPersonalizedFontId() {
        if (personalizedFontId == -1) {
            personalizedFontId = preferences.getInt(appContext.getResources().getString(R.string.pref_personalize_fonts_by_id),
                    -1);
        }
        return personalizedFontId;
    }

    public void setPersonalizedFontId(int personalizedFontId) {
        this.personalizedFontId = personalizedFontId;
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_personalize_fonts_by_id),
                personalizedFontId).apply();
    }

    /**
     * The default is the path of SoundFile.EMPTY; the value is cached after the first read.
     */
    public String getPersonalizedSound() {
        if (personalizedSound == null) {
            personalizedSound = preferences.getString(appContext.getResources().getString(R.string.pref_personalize_sounds),
                    SoundFile.EMPTY.getPath());
        }
        return personalizedSound;
    }

    public void setPersonalizedSound(SoundFile item) {
        personalizedSound = item.getPath();
        preferences.edit().putString(appContext.getResources().getString(R.string.pref_personalize_sounds),
                personalizedSound).apply();
    }

    public int getPersonalizedSoundId() {
        if (personalizedSoundId == -1) {
            personalizedSoundId = preferences.getInt(appContext.getResources().getString(R.string.pref_personalize_sounds_by_id),
                    -1);
        }
        return personalizedSoundId;
    }

    public void setPersonalizedSoundId(int personalizedSoundId) {
        this.personalizedSoundId = personalizedSoundId;
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_personalize_sounds_by_id),
                personalizedSoundId).apply();
    }

    public void setWallpaperKbdId(int id) {
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_key_wallpaper_kbd_id),
                id).apply();
    }

    /**
     * -1 when no wallpaper keyboard id has been stored.
     */
    public int getWallpaperKbdId() {
        return preferences.getInt(appContext.getResources().getString(R.string.pref_key_wallpaper_kbd_id),
                -1);
    }

    /**
     * Read straight from storage, with tr as the default. The key is in preferenceKeyIds but fills
     * no field, so a change only notifies callbacks through applyPreference's default case.
     */
    public String getAppLanguage() {
        return preferences.getString(appContext.getResources().getString(R.string.pref_key_app_language), "tr");
    }

    public void setAppLanguage(String langId) {
        preferences.edit().putString(appContext.getResources().getString(R.string.pref_key_app_language), langId).apply();
    }

    public void setPersonalDictInit(boolean setPersonalDictInit) {
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_personal_dict_init),
                setPersonalDictInit).apply();
    }

    public boolean isPersonalDictInit() {
        return preferences.getBoolean(appContext.getResources().getString(R.string.pref_key_personal_dict_init),
                false);
    }

    public void setSetupState(int setupState) {
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_key_setup_state), setupState).apply();
    }

    /**
     * Cached at load and refreshed on each change through the listener; markDataLibsInit sets it
     * at once as well.
     */
    public boolean isDataLibsInit() {
        return dataLibsInit;
    }


    /**
     * One-way: sets the flag to true in both the field and storage, and nothing here sets it back
     * to false.
     */
    public void markDataLibsInit() {
        dataLibsInit = true;
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_data_libs_init), true).apply();
    }



    public void setCountryGdpr(boolean value) {
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_country_gdpr), value).apply();
    }

    /**
     * Defaults to true until a value is stored.
     */
    public boolean isCountryGdpr() {
        return preferences.getBoolean(appContext.getResources().getString(R.string.pref_key_country_gdpr), true);
    }

    public void setNonGdprApproved(boolean value) {
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_non_gdpr_approved), value).apply();
    }

    public boolean isNonGdprApproved() {
        return preferences.getBoolean(appContext.getResources().getString(R.string.pref_key_non_gdpr_approved), false);
    }

    public void setEmailApproval(boolean value) {
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_email_approval), value).apply();
    }

    /**
     * Defaults to true until a value is stored.
     */
    public boolean isEmailApproval() {
        return preferences.getBoolean(appContext.getResources().getString(R.string.pref_key_email_approval), true);
    }

    public void setAdvertisingIdApproval(boolean value) {
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_advertising_id_approval), value).apply();
    }

    /**
     * Uses commit, so the value is written synchronously before the method returns, unlike most
     * setters here, which use apply.
     */
    public void setUserAccepted(boolean value) {
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_user_accepted), value).commit();
    }

    public boolean isUserAccepted() {
        return preferences.getBoolean(appContext.getResources().getString(R.string.pref_key_user_accepted), false);
    }

    /**
     * Defaults to day 1, while the current day below defaults to 0.
     */
    public int getJourneyUnlockDay() {
        return preferences.getInt(appContext.getResources().getString(R.string.pref_key_journey_unlock_day), 1);
    }

    public void setJourneyUnlockDay(int day) {
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_key_journey_unlock_day), day).apply();
    }

    public int getJourneyCurrentDay() {
        return preferences.getInt(appContext.getResources().getString(R.string.pref_key_journey_current_day), 0);
    }

    public void setJourneyCurrentDay(int day) {
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_key_journey_current_day), day).apply();
    }

    /**
     * Reads, adds one and writes back under the same key.
     */
    public void incrementStickersSent() {
        String key = appContext.getResources().getString(R.string.pref_key_number_of_stickers_send);
        int number = preferences.getInt(key, 0);
        preferences.edit().putInt(key, number + 1).apply();
    }

    public int getStickersSent() {
        String key = appContext.getResources().getString(R.string.pref_key_number_of_stickers_send);
        return preferences.getInt(key, 0);
    }

    /**
     * -1 when no day has been saved yet.
     */
    public int getLastDaySaved() {
        String key = appContext.getResources().getString(R.string.pref_key_last_day_saved);
        return preferences.getInt(key, -1);
    }

    public void setLastDaySaved(int lastDay) {
        String key = appContext.getResources().getString(R.string.pref_key_last_day_saved);
        preferences.edit().putInt(key, lastDay).apply();
    }

    public int getWordsTodayTypingSkills() {
        String key = appContext.getResources().getString(R.string.pref_key_words_today_typing_skills);
        return preferences.getInt(key, 0);
    }

    public void setWordsTodayTypingSkills(int words) {
        String key = appContext.getResources().getString(R.string.pref_key_words_today_typing_skills);
        preferences.edit().putInt(key, words).apply();
    }

    public int getWordsPerMinuteTypingSkills() {
        String key = appContext.getResources().getString(R.string.pref_key_words_per_minute_typing_skills);
        return preferences.getInt(key, 0);
    }

    public void setWordsPerMinuteTypingSkills(int words) {
        String key = appContext.getResources().getString(R.string.pref_key_words_per_minute_typing_skills);
        preferences.edit().putInt(key, words).apply();
    }

    public int getSwipedTodayTypingSkills() {
        String key = appContext.getResources().getString(R.string.pref_key_swiped_today_typing_skills);
        return preferences.getInt(key, 0);
    }

    public void setSwipedTodayTypingSkills(int words) {
        String key = appContext.getResources().getString(R.string.pref_key_swiped_today_typing_skills);
        preferences.edit().putInt(key, words).apply();
    }

    /**
     * Defaults to 500 when no maximum is stored; the swiped maximum below uses the same default.
     */
    public int getWordsMaxTypingSkills() {
        String key = appContext.getResources().getString(R.string.pref_key_words_max_typing_skills);
        return preferences.getInt(key, 500);
    }

    public void setWordsMaxTypingSkills(int maxWords) {
        String key = appContext.getResources().getString(R.string.pref_key_words_max_typing_skills);
        preferences.edit().putInt(key, maxWords).apply();
    }

    public int getSwipedMaxTypingSkills() {
        String key = appContext.getResources().getString(R.string.pref_key_swiped_max_typing_skills);
        return preferences.getInt(key, 500);
    }

    public void setSwipedMaxTypingSkills(int maxWords) {
        String key = appContext.getResources().getString(R.string.pref_key_swiped_max_typing_skills);
        preferences.edit().putInt(key, maxWords).apply();
    }

    /**
     * Stores each number followed by a comma, so [3, 0, 5] becomes "3,0,5,".
     */
    public void saveSharedContent(List<Integer> sharedContent) {
        StringBuilder stringBuilder = new StringBuilder();
        for ( Integer number : sharedContent) {
            stringBuilder.append(number);
            stringBuilder.append(",");
        }
        String key = appContext.getResources().getString(R.string.pref_key_shared_content);
        preferences.edit().putString(key, stringBuilder.toString()).apply();
    }

    /**
     * Returns seven zeros when nothing is stored. Otherwise split drops the trailing empty piece,
     * so "3,0,5," reads back as [3, 0, 5]. The list has as many entries as were saved, not
     * necessarily seven.
     */
    public List<Integer> getSharedContent() {
        String key = appContext.getResources().getString(R.string.pref_key_shared_content);
        List<Integer> defaultList = new ArrayList<>();
        String listAsString = preferences.getString(key, null);
        if (listAsString == null) {
            for (int i = 0; i < 7 ; i++) {
                defaultList.add(0);
            }
        } else {
            String[] numbers = listAsString.split(",");
            for ( String number : numbers) {
                defaultList.add(Integer.valueOf(number));
            }
        }
        return defaultList;
    }

    /**
     * Uses the same comma-terminated format as saveSharedContent, under the weekly words key.
     */
    public void saveWordsTypedWeekly(List<Integer> sharedContent) {
        StringBuilder stringBuilder = new StringBuilder();
        for ( Integer number : sharedContent) {
            stringBuilder.append(number);
            stringBuilder.append(",");
        }
        String key = appContext.getResources().getString(R.string.pref_key_words_typed_weekly);
        preferences.edit().putString(key, stringBuilder.toString()).apply();
    }

    /**
     * Parses like getSharedContent and returns seven zeros when nothing is stored.
     */
    public List<Integer> getWordsTypedWeekly() {
        String key = appContext.getResources().getString(R.string.pref_key_words_typed_weekly);
        List<Integer> defaultList = new ArrayList<>();
        String listAsString = preferences.getString(key, null);
        if (listAsString == null) {
            for (int i = 0; i < 7 ; i++) {
                defaultList.add(0);
            }
        } else {
            String[] numbers = listAsString.split(",");
            for ( String number : numbers) {
                defaultList.add(Integer.valueOf(number));
            }
        }
        return defaultList;
    }

    /**
     * Uses the same comma-terminated format, under the weekly typing speed key.
     */
    public void saveTypingSpeedWeekly(List<Integer> sharedContent) {
        StringBuilder stringBuilder = new StringBuilder();
        for ( Integer number : sharedContent) {
            stringBuilder.append(number);
            stringBuilder.append(",");
        }
        String key = appContext.getResources().getString(R.string.pref_key_typing_speed_weekly);
        preferences.edit().putString(key, stringBuilder.toString()).apply();
    }

    /**
     * Parses like getSharedContent and returns seven zeros when nothing is stored.
     */
    public List<Integer> getTypingSpeedWeekly() {
        String key = appContext.getResources().getString(R.string.pref_key_typing_speed_weekly);
        List<Integer> defaultList = new ArrayList<>();
        String listAsString = preferences.getString(key, null);
        if (listAsString == null) {
            for (int i = 0; i < 7 ; i++) {
                defaultList.add(0);
            }
        } else {
            String[] numbers = listAsString.split(",");
            for ( String number : numbers) {
                defaultList.add(Integer.valueOf(number));
            }
        }
        return defaultList;
    }

    public void setPrivacyCheckBox(boolean value) {
        // Written synchronously with commit.
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_privacy_check_box), value).commit();
    }

    public boolean isPrivacyCheckBox() {
        return preferences.getBoolean(appContext.getResources().getString(R.string.pref_key_privacy_check_box), false);
    }

    /**
     * Defaults to 40 when no count has been stored.
     */
    public int getPersonalDictCount() {
        String key = appContext.getResources().getString(R.string.pref_key_personal_dict_count);
        return preferences.getInt(key, 40);
    }

    public void setPersonalDictCount(int count) {
        String key = appContext.getResources().getString(R.string.pref_key_personal_dict_count);
        preferences.edit().putInt(key, count).apply();
    }

    public void setDisplayRefreshButton(boolean value) {
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_display_refresh_button), value).apply();
    }

    public boolean isDisplayRefreshButton() {
        return preferences.getBoolean(appContext.getResources().getString(R.string.pref_key_display_refresh_button), false);
    }

    /**
     * Due whenever the stored day differs from today's day of year. Before anything is stored, the
     * default 0 never matches, since DAY_OF_YEAR starts at 1, so the first check is always due.
     * Only the day number is compared, not the year.
     */
    public boolean isRandomIdiomDue() {
        Calendar calendar = Calendar.getInstance();
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int isRandomIdiomsCreatedDay = preferences.getInt(appContext.getResources().getString(R.string.pref_key_random_idioms_created_day), 0);
        return isRandomIdiomsCreatedDay != currentDayOfYear;
    }
    /**
     * Storing today's day of year makes isRandomIdiomDue return false until the day changes.
     */
    public void setRandomIdiomsCreatedDay(int day) {
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_key_random_idioms_created_day), day).apply();
    }

    public void setRandomIdiom(String idiom) {
        preferences.edit().putString(appContext.getResources().getString(R.string.pref_key_random_idiom), idiom).apply();
    }

    /**
     * Empty string when no idiom has been stored.
     */
    public String getRandomIdiom() {
        return preferences.getString(appContext.getResources().getString(R.string.pref_key_random_idiom), "");
    }

    public void setProfileImageDeleted(boolean value) {
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_is_profile_image_deleted), value).apply();
    }

    public void setSignInChecked(boolean value) {
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_is_signin_checked), value).apply();
    }

    public boolean isSignInChecked() {
        return preferences.getBoolean(appContext.getResources().getString(R.string.pref_key_is_signin_checked), false);
    }

    /**
     * Defaults to true until setFirstEntered stores false.
     */
    public boolean isFirstEntered() {
        return preferences.getBoolean(appContext.getResources().getString(R.string.pref_key_is_first_entered), true);
    }

    public void setFirstEntered(boolean value) {
        preferences.edit().putBoolean(appContext.getResources().getString(R.string.pref_key_is_first_entered), value).apply();
    }

    public void setJourneyCompletedDayOfYear(int setJourneyCompletedDayOfYear) {
        preferences.edit().putInt(appContext.getResources().getString(R.string.pref_key_journey_completed_day_of_year), setJourneyCompletedDayOfYear).apply();
    }

    public int getJourneyCompletedDayOfYear() {
        return preferences.getInt(appContext.getResources().getString(R.string.pref_key_journey_completed_day_of_year), 0);
    }

    /**
     * Receives the string resource id of the changed setting, such as
     * R.string.pref_key_numbers_row, or R.string.pref_key_purchased_items_list from
     * savePurchasedItems.
     */
    public interface PreferenceChangeCallback {
        void onPreferenceChanged(int resId);
    }

    /**
     * Links storage changes to the cache: it maps the changed key to its resource id and reloads
     * that field, which then notifies callbacks. Keys outside preferenceKeyIds map to 0 and are
     * ignored.
     */
    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            int resId = indexOfPrefKey(key);
            applyPreference(resId);
        }
    }

    /**
     * Stored under a literal key; null until a token is set.
     */
    public String getUserToken() {
        return preferences.getString(userTokenKey, null);
    }

    public void setUserToken(String token) {
        preferences.edit().putString(userTokenKey, token).apply();
    }

    public boolean isAppOpened() {
        return preferences.getBoolean(appOpenedKey, false);
    }

    public void setAppOpened(boolean opened) {
        preferences.edit().putBoolean(appOpenedKey, opened).apply();
    }

    /**
     * Defaults to false when nothing is stored.
     */
    public boolean isPromoEnabled() {
        return preferences.getBoolean(promoEnabledKey, false);
    }

    public int getRating() {
        return preferences.getInt(ratingKey, 0);
    }

    public void setRating(int rating) {
        preferences.edit().putInt(ratingKey, rating).apply();
    }

    /**
     * Joins the names with commas between them and no trailing comma: [a, b] becomes "a,b", and an
     * empty list stores an empty string.
     */
    public void setTrendingGroups(ArrayList<String> groups) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String group : groups) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(group);
        }
        preferences.edit().putString(trendingGroupsKey, stringBuilder.toString()).apply();
    }

    /** The follow-up dialog after rating is shown once. */
    public boolean shouldShowDialog() {
        // Works as a test-and-set: the first call records the showing and returns true. Calling it
        // only to check therefore uses up the single showing.
        if (preferences.getBoolean(ratingDialogShownKey, false)) {
            return false;
        }
        preferences.edit().putBoolean(ratingDialogShownKey, true).apply();
        return true;
    }

    public boolean isOpenThemesOnLaunch() {
        return preferences.getBoolean(openThemesOnLaunchKey, false);
    }

    public void setOpenThemesOnLaunch(boolean open) {
        preferences.edit().putBoolean(openThemesOnLaunchKey, open).apply();
    }

    public String getPromoToken() {
        return preferences.getString(promoTokenKey, null);
    }

    public void setPromoToken(String token) {
        preferences.edit().putString(promoTokenKey, token).apply();
    }

    public boolean isCarPromoSubmitted() {
        return preferences.getBoolean(carPromoSubmittedKey, false);
    }

    /**
     * One-way: only ever stores true.
     */
    public void setCarPromoSubmitted() {
        preferences.edit().putBoolean(carPromoSubmittedKey, true).apply();
    }

    public boolean isMenuArrowsEnabled() {
        return preferences.getBoolean(menuArrowsEnabledKey, true);
    }

    /**
     * The inverse of isMenuArrowsEnabled, which defaults to true, so the arrows are not hidden
     * until false is stored.
     */
    public boolean isMenuArrowsHidden() {
        return !isMenuArrowsEnabled();
    }

    public void saveKeyboardItem(com.zenrelio.keyboard.app.main.store.main.KeyboardItem item) {
        // Stores the item's JSON form as text under a literal key.
        preferences.edit().putString(keyboardItemKey, item.toJson().toString()).apply();
    }

    /** Day of year on which the first theme download started the journey; 0 before. */
    public int getJourneyStartDay() {
        // 0 is the value before any start day has been stored.
        return preferences.getInt(journeyStartDayKey, 0);
    }

    /**
     * Expects a day of year; 0 reads back as not started.
     */
    public void setJourneyStartDay(int dayOfYear) {
        preferences.edit().putInt(journeyStartDayKey, dayOfYear).apply();
    }

    /** Store themes downloaded: the theme folders under filesDir/themes. */
    public int getDownloadCount() {
        // Counts every entry in the themes folder, files as well as folders. A missing folder
        // makes listFiles return null, which gives 0.
        java.io.File[] themes = new java.io.File(appContext.getFilesDir(), "themes").listFiles();
        return themes == null ? 0 : themes.length;
    }
}
