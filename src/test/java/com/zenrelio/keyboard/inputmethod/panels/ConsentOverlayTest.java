/*
 * Checks that while the privacy consent overlay covers the keyboard, tapping its agree button
 * removes the overlay and starts the setup activity. The test sets the country as outside GDPR,
 * makes the input frame visible, idles the looper, then finds the button by id inside the input
 * view.
 */
package com.zenrelio.keyboard.inputmethod.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.setup.SimpleSetupActivity;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.testing.KeyboardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The keyboard is covered until the privacy policy is accepted; "Agree" opens the setup. */
@RunWith(RobolectricTestRunner.class)
public class ConsentOverlayTest {

    @Test
    public void agreeOnTheOverlayOpensSetup() {
        KeyboardDriver keyboard = Panels.start();
        AppPreferences.getInstance().setCountryGdpr(false);
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();
        // The keyboard shows: InputMethodService.showWindow makes its input frame visible (Robolectric has no IME window).
        ((View) input.getParent()).setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper();
        // Panels.find searches by id inside the input view; a null result means no overlay was
        // shown.
        View agree = Panels.find(input, R.id.btn_agree_privacy);
        assertNotNull("no consent overlay", agree);

        agree.performClick();
        // After the click no view with the agree id remains, so the overlay is gone.
        assertNull(Panels.find(input, R.id.btn_agree_privacy));
        // Robolectric records started activities on the application's shadow, so the setup launch
        // is read from there.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SimpleSetupActivity.class.getName(), started.getComponent().getClassName());
    }
}
