/*
 * Offers one static hook that currently leaves the given preferences untouched.
 */
package com.android.inputmethod.latin.prefs;

import android.content.SharedPreferences;

public final class PreferencesUpgrader {

    public static void upgradePreferences(SharedPreferences prefs) {
    }
}
