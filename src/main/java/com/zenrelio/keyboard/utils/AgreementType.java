package com.zenrelio.keyboard.utils;

/**
 * The screen that opened AgreementActivity: the launcher (accepting routes on to setup), the sign-in or the settings.
 */
public enum AgreementType {
    /**
     * In the tests, accepting from this route moves on to SimpleSetupActivity.
     */
    SPLASH,
    LOGIN,
    SETTINGS
}
