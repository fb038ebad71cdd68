/*
 * Drives the toolbar's location button and the voice typing panel against Robolectric shadows for
 * permissions, the location manager, the geocoder and the speech recognizer. The location and
 * voice flows each run twice in order: first without the permission, where an activity asking for
 * it is started and nothing is typed, then with the permission granted, where a simulated fix or
 * recognition result is committed to the text. A third test turns both location providers off and
 * expects only an error toast and no text. Journey day preferences are set before the permitted
 * location tap and read after it.
 */
package com.zenrelio.keyboard.inputmethod.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.permissions.dialog.RequestLocationPermissionActivity;
import com.zenrelio.keyboard.app.main.permissions.dialog.SetupRecordAudioActivity;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.testing.AddressGeocoderShadow;
import com.zenrelio.keyboard.testing.KeyboardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The toolbar's location and voice typing buttons. */
@RunWith(RobolectricTestRunner.class)
public class LocationVoiceTest {

    @Test
    public void locationButtonAsksThePermissionThenCommitsTheAddressAndMapLink() {
        KeyboardDriver keyboard = Panels.start();
        Application app = RuntimeEnvironment.getApplication();
        View location = keyboard.service.getKeyboardHolder().getSuggestionStripView().findViewById(R.id.menu_top_bar_location);

        location.performClick();
        ShadowLooper.idleMainLooper();
        // Without the permission the tap starts the permission activity instead of reading a
        // location.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestLocationPermissionActivity.class.getName(), asked.getComponent().getClassName());
        // Running the activity through setup lets it request the permission, which its shadow
        // records for the next check.
        Activity screen = Robolectric.buildActivity(RequestLocationPermissionActivity.class, asked).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The grant goes to the application shadow; the text is still empty because the first tap
        // committed nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("", keyboard.text());

        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Market St, San Francisco");
        // The shadow geocoder returns this single address for the lookup, so the address part of
        // the committed text is known.
        AddressGeocoderShadow.setFromLocation(Collections.singletonList(address));
        AppPreferences.getInstance().setJourneyCurrentDay(6);
        AppPreferences.getInstance().setJourneyUnlockDay(7);
        // The permitted tap starts waiting for a location; the fix arrives only afterwards through
        // simulateLocation.
        location.performClick();
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.79);
        fix.setLongitude(-122.39);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        // The committed text is the geocoded address line, a space, then a maps link built from
        // the fix's coordinates, here 37.79 and -122.39.
        assertEquals("1 Market St, San Francisco https://www.google.com/maps?q=37.79,-122.39", keyboard.text());
        // The current day, set to 6 with unlock day 7, reads 7 after the location is committed.
        assertEquals(7, AppPreferences.getInstance().getJourneyCurrentDay());
    }

    @Test
    public void voiceTypingAsksTheMicrophonePermissionThenInsertsTheRecognisedText() {
        KeyboardDriver keyboard = Panels.start();
        Application app = RuntimeEnvironment.getApplication();
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();
        keyboard.type("Note ");
        // This toolbar button opens the talk-type panel checked below.
        input.getSuggestionStripView().findViewById(R.id.menu_top_bar_youtube).performClick();
        keyboard.layOut();
        assertEquals(View.VISIBLE, input.getTalkTypeView().getVisibility());
        View mic = input.getTalkTypeView().findViewById(R.id.voice_typing_btn);

        mic.performClick();
        ShadowLooper.idleMainLooper();
        // The recognizer is made to fail with insufficient permissions, and the record-audio setup
        // activity is expected to start in answer.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        ShadowLooper.idleMainLooper();
        assertEquals(SetupRecordAudioActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mic.performClick();
        ShadowLooper.idleMainLooper();
        // The latest recognizer is fetched again after the second tap instead of reusing the
        // earlier reference.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertNotNull("not listening", recognizer.getLastRecognizerIntent());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("see you at noon")));
        // End of speech and then results, in the order a recognizer reports them; the single
        // result is committed after "Note ".
        recognizer.triggerOnEndOfSpeech();
        recognizer.triggerOnResults(results);
        ShadowLooper.idleMainLooper();
        assertEquals("Note see you at noon", keyboard.text());

        // "abc" goes back to the letters: the panel hides and the keys type again
        input.getTalkTypeView().findViewById(R.id.abc_keyboard).performClick();
        // The panel hides after a delay, so the looper is advanced in 50 ms steps, at most 20
        // times or one second in all, until it stops being visible.
        for (int i = 0; i < 20 && input.getTalkTypeView().getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // The hidden panel is expected as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, input.getTalkTypeView().getVisibility());
        assertEquals(View.VISIBLE, input.getKeyboardView().getVisibility());
        // Typing after the switch checks that the letter keys reach the document again.
        keyboard.type(" ok");
        assertEquals("Note see you at noon ok", keyboard.text());
    }

    @Test
    public void locationButtonWithLocationOffSaysSo() {
        KeyboardDriver keyboard = Panels.start();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted up front so the tap goes straight to the location lookup, and
        // both providers are off so no fix can be had.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        keyboard.service.getKeyboardHolder().getSuggestionStripView().findViewById(R.id.menu_top_bar_location).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.toast_location_error), ShadowToast.getTextOfLatestToast());
        // Nothing is committed when only the toast is shown.
        assertEquals("", keyboard.text());
    }
}
