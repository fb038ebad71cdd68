/*
 * Adapts AppPreferences to the abstract settings methods of its superclass: each overridden getter
 * returns either a matching AppPreferences value or a fixed constant. It registers itself for
 * preference changes on construction, and every change is forwarded to b, which calls the
 * superclass's e.
 */
package com.zenrelio.keyboard.inputmethod;

import com.zenrelio.keyboard.AppPreferences;

public class SettingsAdapter extends com.android.inputmethod.latin.d.a_2 implements AppPreferences.PreferenceChangeCallback {
    private final AppPreferences keyboardSettings;

    public SettingsAdapter(AppPreferences appPreferences) {
        keyboardSettings = appPreferences;
        // Registration happens in the constructor, so every instance receives changes from the
        // moment it is built.
        keyboardSettings.addCallback(this);
    }

    @Override
    public boolean f() {
        return keyboardSettings.isPredictionsEnabled();
    }

    @Override
    public boolean v()
    {
        return keyboardSettings.isAutoSpaceEnabled();
    }

    @Override
    public boolean x() {
        return keyboardSettings.isDoubleSpacePeriodEnabled();
    }

    @Override
    public boolean m() {
        return keyboardSettings.isSwipeEnabled();
    }

    /**
     * Fixed values such as this false, the true from k and the zero from A ignore the stored
     * preferences, so changing them means editing this class rather than any setting.
     */
    @Override
    public boolean g() {
        return false;
    }

    @Override
    public boolean o() {
        return keyboardSettings.isPreviewEnabled();
    }

    @Override
    public boolean p() {
        return keyboardSettings.isVibrationEnabled();
    }

    @Override
    public int z() {
        // Passes the stored vibration duration through unchanged.
        return keyboardSettings.getVibrateDuration();
    }

    @Override
    public boolean q() {
        return keyboardSettings.isSoundEnabled();
    }

    @Override
    public float B() {
        // Returns the stored sound volume as a float, without scaling.
        return keyboardSettings.getSoundVolume();
    }

    @Override
    public boolean k() {
        return true;
    }

    @Override
    public boolean u() {
        return false;
    }

    @Override
    public boolean i() {
        return keyboardSettings.isAutoCapitalizeEnabled();
    }

    @Override
    public boolean s() {
        return false;
    }

    @Override
    public boolean j() {
        return keyboardSettings.isAutoCorrectEnabled();
    }

    @Override
    public boolean l() {
        return false;
    }

    @Override
    public int A() {
        return 0;
    }

    @Override
    public boolean r() {
        return false;
    }

    @Override
    public boolean t() {
        return false;
    }

    @Override
    public boolean w() {
        return false;
    }

    @Override
    public boolean h() {
        return false;
    }

    @Override
    public boolean C() {
        return keyboardSettings.isNumbersRowEnabled();
    }

    @Override
    public boolean D() {
        return keyboardSettings.isSymbolsHintsEnabled();
    }

    @Override
    public boolean E() {
        return keyboardSettings.isSpaceAfterCommaEnabled();
    }

    @Override
    public boolean n() {
        // Mirrors m, so both methods report the swipe setting.
        return m();
    }

    @Override
    public boolean y() {
        return false;
    }

    @Override
    public void b(int keyboardHeight) {
        // The keyboardHeight argument is ignored; each call only triggers the superclass's e.
        super.e();
    }

    @Override
    public void onPreferenceChanged(int resId) {
        // The changed preference's resource id goes to b, which discards it, so every change
        // causes the same reaction.
        b(resId);
    }
}
