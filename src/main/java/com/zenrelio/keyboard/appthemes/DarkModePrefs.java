package com.zenrelio.keyboard.appthemes;

import android.content.SharedPreferences;

import com.android.inputmethod.dictionarypack.DictionaryPackPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.RedrawApplication;

public class DarkModePrefs {

    public static void setDarkMode(boolean darkModeOn) {
        SharedPreferences pref = DictionaryPackPreferences.getPreferences(RedrawApplication.getContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("darkMode", darkModeOn);
        edit.commit();
    }

    public static boolean isDarkMode() {
        SharedPreferences pref = DictionaryPackPreferences.getPreferences(RedrawApplication.getContext());
        return pref.getBoolean("darkMode", false);
    }

    public static int getCurrentThemeKey() {
        if (isDarkMode()) {
            return R.string.pref_key_current_theme_dark;
        } else {
            return R.string.pref_key_current_theme_light;
        }
    }
}
