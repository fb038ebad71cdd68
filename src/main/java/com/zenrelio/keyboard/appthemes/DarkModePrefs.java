/*
 * Reads and writes the dark-mode flag in the common preferences, and maps it to the resource id of
 * the matching current-theme preference key.
 */
package com.zenrelio.keyboard.appthemes;

import android.content.SharedPreferences;

import com.android.inputmethod.dictionarypack.CommonPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.RedrawApplication;

public class DarkModePrefs {

    public static void setDarkMode(boolean darkModeOn) {
        SharedPreferences pref = CommonPreferences.getCommonPreferences(RedrawApplication.getContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("darkMode", darkModeOn);
        // commit writes synchronously, so isDarkMode sees the new value as soon as this returns.
        edit.commit();
    }

    public static boolean isDarkMode() {
        SharedPreferences pref = CommonPreferences.getCommonPreferences(RedrawApplication.getContext());
        // False when the flag was never set, so light is the default.
        return pref.getBoolean("darkMode", false);
    }

    public static int getCurrentThemeKey() {
        if (isDarkMode()) {
            // A string resource id, not the key text itself.
            return R.string.pref_key_current_theme_dark;
        } else {
            return R.string.pref_key_current_theme_light;
        }
    }
}
