package com.zenrelio.keyboard.inputmethod.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.inputmethod.views.menu.MenuThemesPageView;
import com.zenrelio.keyboard.testing.KeyboardDriver;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The keyboard's settings and themes pages, opened as the toolbar's Settings and Themes icons open them. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

    @Test
    public void settingsCardTogglesThePreferenceAndThemesPageAppliesATheme() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();

        keyboard.service.getKeyboardHolder().showEmojiPanel(); // the toolbar's Settings icon
        keyboard.layOut();
        assertEquals(View.VISIBLE, input.getMenuSettingsView().getVisibility());
        boolean predictions = AppPreferences.getInstance().isPredictionsEnabled();
        assertTrue(input.getMenuSettingsView().findViewById(R.id.predictions_button).performClick());
        assertEquals(!predictions, AppPreferences.getInstance().isPredictionsEnabled());

        keyboard.service.getKeyboardHolder().showTopPanel(); // the toolbar's Themes icon
        keyboard.layOut();
        MenuThemesPageView themes = input.getMenuThemesView();
        assertEquals(View.VISIBLE, themes.getVisibility());
        List<ThemeInfo> installed = ThemeManager.getInstance().getInstalledThemes();
        ThemeInfo current = ThemeManager.getInstance().getCurrentTheme();
        int other = installed.get(0).id == current.id ? 1 : 0;
        assertTrue(themes.getChildCount() > other);
        themes.getChildAt(other).performClick();
        assertEquals(installed.get(other).id, ThemeManager.getInstance().getCurrentTheme().id);
        assertNotEquals(current.id, ThemeManager.getInstance().getCurrentTheme().id);
    }
}
