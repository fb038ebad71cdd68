package com.zenrelio.keyboard.app.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.android.inputmethod.latin.d.a_2;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity start(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent settingsIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
    }

    private static ExpandableListView list(SettingsActivity activity) {
        return activity.findViewById(R.id.expandable_listview);
    }

    /** The row the list shows for this child, made by the list's adapter. */
    private static View row(SettingsActivity activity, int group, int child) {
        ExpandableListView list = list(activity);
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static void toggle(SettingsActivity activity, int group, int child) {
        Switch settingSwitch = row(activity, group, child).findViewById(R.id.categoryTitle);
        settingSwitch.setChecked(!settingSwitch.isChecked());
    }

    @Test
    public void switchesAndSlidersReachTheKeyboard() {
        // MainActivity's settings icon: no extras
        SettingsActivity activity = start(settingsIntent());
        AppPreferences prefs = AppPreferences.getInstance();
        a_2 keyboard = a_2.a();
        boolean predictions = keyboard.f(), emoji = prefs.isEmojiPredictionEnabled(), autoCorrect = keyboard.j(),
                capitalize = keyboard.i(), doubleSpace = keyboard.x(), comma = keyboard.E(), swipe = keyboard.m(),
                sound = keyboard.q(), preview = keyboard.o(), numbers = keyboard.C(), hints = keyboard.D(),
                arrows = prefs.isArrowsKeyEnabled();

        for (int child = 0; child < 7; child++) toggle(activity, 1, child);
        toggle(activity, 2, 1);
        for (int child = 1; child < 5; child++) toggle(activity, 3, child);
        ((SeekBar) row(activity, 2, 0).findViewById(R.id.kbd_resize)).setProgress(100);
        ((SeekBar) row(activity, 3, 0).findViewById(R.id.kbd_resize)).setProgress(100);

        assertEquals(!predictions, keyboard.f());
        assertEquals(!emoji, prefs.isEmojiPredictionEnabled());
        assertEquals(!autoCorrect, keyboard.j());
        assertEquals(!capitalize, keyboard.i());
        assertEquals(!doubleSpace, keyboard.x());
        assertEquals(!comma, keyboard.E());
        assertEquals(!swipe, keyboard.m());
        assertEquals(!sound, keyboard.q());
        assertEquals(!preview, keyboard.o());
        assertEquals(!numbers, keyboard.C());
        assertEquals(!hints, keyboard.D());
        assertEquals(!arrows, prefs.isArrowsKeyEnabled());
        assertEquals(100, keyboard.z());
        assertEquals(0.6f, prefs.getKeyboardSize(), 0.001f);
    }

    @Test
    public void secondStart() {
        SettingsActivity activity = start(settingsIntent());
        assertTrue(activity != null);
    }
}
