/*
 * Drives the keyboard through its toolbar search panels and checks what the back end's answers do
 * to the text field. Each test starts the keyboard with Panels.start and types into the host
 * field. It then taps a toolbar icon and calls layOut so the opened panel is measured before more
 * typing. From then on, keys fill the panel's own query box. Results arrive asynchronously, so
 * waitForTitles polls the result list until titled rows are bound. Taps on a result's card or its
 * buttons either start an intent, read from Robolectric's started-activity queue, or write into
 * the host field.
 */
package com.zenrelio.keyboard.inputmethod.panels;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.zenrelio.keyboard.testing.KeyboardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The toolbar's web search and restaurant search, typed on the keyboard and answered by the back end. */
@RunWith(RobolectricTestRunner.class)
public class SearchPanelsTest {

    @Test
    public void webSearchShowsPagesAndACardInsertsItsLink() {
        KeyboardDriver keyboard = Panels.start();
        keyboard.type("See");
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();
        RedrawSuggestionStripView strip = input.getSuggestionStripView();
        strip.findViewById(R.id.menu_top_bar_search).performClick();
        keyboard.layOut();

        // With the search panel open, these keys reach the panel's query box.
        keyboard.type("recipe");
        TextView query = strip.getmSearchBoxLayout().findViewById(R.id.search_edit_text);
        assertEquals("recipe", query.getText().toString());
        // The host field still holds only what was typed before the panel opened, so typing was
        // redirected and not copied.
        assertEquals("See", keyboard.text());
        ViewGroup rows = strip.findViewById(R.id.google_suggestions);
        // Asserting first means a missing row fails with a message, not with a
        // NullPointerException from the cast on the next line.
        assertNotNull("no suggestion row", Panels.find(rows, R.id.suggestion));
        ((View) Panels.find(rows, R.id.suggestion)).performClick(); // search the row's words

        RecyclerView results = input.getGoogleCustomResponseView().findViewById(R.id.google_custom_search_recycler_view);
        // The titles come back in the order the list shows them, so the first entry belongs to
        // child 0.
        List<String> titles = waitForTitles(keyboard, results);
        assertEquals(List.of("Pancake recipe", "Tomato soup recipe"), titles);
        assertEquals(View.VISIBLE, input.getGoogleCustomResponseView().getVisibility());

        // Child 0 is the card titled "Pancake recipe", since the titles were read from the
        // children in order.
        View card = results.getChildAt(0);
        card.findViewById(R.id.share).performClick();
        // getNextStartedActivity takes the oldest started intent off the queue, so each call
        // returns a different one.
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("https://cooking.example.com/pancakes", shared.getStringExtra(Intent.EXTRA_TEXT));
        card.performClick();
        // The card inserts its link and then its title, each after a space: "See" + " " + link + "
        // " + "Pancake recipe".
        assertEquals("See https://cooking.example.com/pancakes Pancake recipe", keyboard.text());
    }

    @Test
    public void restaurantSearchShowsNearbyPlacesAndShareInsertsTheLink() {
        KeyboardDriver keyboard = Panels.start();
        keyboard.type("Meet at");
        RedrawInputView input = keyboard.service.getKeyboardHolder().getInputView();
        RedrawSuggestionStripView strip = input.getSuggestionStripView();
        // Permission is granted before the panel opens, so the panel can read the location without
        // a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        strip.findViewById(R.id.menu_top_bar_zomato).performClick();
        keyboard.layOut();

        Location berlin = new Location(LocationManager.GPS_PROVIDER);
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.405);
        berlin.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(berlin);
        // Idling the main looper delivers the simulated fix to any location listener registered on
        // it.
        ShadowLooper.idleMainLooper();

        keyboard.type("italian");
        assertEquals("italian", ((TextView) strip.findViewById(R.id.zomato_search_field)).getText().toString());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // the search waits for typing to stop
        // The restaurant results are shown in the view with the gifs_container id.
        RecyclerView results = input.findViewById(R.id.gifs_container);
        assertEquals(List.of("Pizza Napoli", "Trattoria Roma"), waitForTitles(keyboard, results));

        View first = results.getChildAt(0);
        assertEquals("Torstrasse 40, Berlin", ((TextView) first.findViewById(R.id.address)).getText().toString());
        // The gap from the simulated fix to the place is 0.009° of latitude (about 1.0 km) and
        // 0.004° of longitude (about 0.27 km at 52.5°N), about 1.04 km straight-line, shown with
        // one decimal.
        assertEquals("1,0 km", ((TextView) first.findViewById(R.id.distance)).getText().toString());
        // The card is tapped before its own buttons, and both buttons are then found on this same
        // row view.
        first.performClick();
        first.findViewById(R.id.direction).performClick();
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // saddr holds the simulated location from above and daddr holds the place's coordinates.
        assertEquals("http://maps.google.com/maps?saddr=52.52,13.405&daddr=52.5290,13.4010",
                directions.getDataString());
        first.findViewById(R.id.share).performClick();
        // Share puts the place's link into the field after "Meet at ", with a trailing space and
        // without the place's name.
        assertEquals("Meet at https://www.zomato.com/pizza-napoli ", keyboard.text());
    }

    /** The titles the list shows once the back end's answer is in. */
    private static List<String> waitForTitles(KeyboardDriver keyboard, RecyclerView list) {
        // The list is never cleared between polls, but it still holds one pass only: the first
        // pass that adds a title also ends the wait.
        List<String> titles = new ArrayList<>();
        await(() -> {
            // Laying out on each poll lets the RecyclerView bind rows for data that has arrived
            // since the last poll.
            keyboard.layOut();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.title);
                // Rows with no title view, or with an empty one, are skipped, so unbound
                // placeholders do not end the wait.
                if (title != null && title.getText().length() > 0) {
                    titles.add(title.getText().toString());
                }
            }
            return !titles.isEmpty();
        });
        return titles;
    }
}
