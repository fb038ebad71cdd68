/*
 * Starts the real application under Robolectric and checks what its start-up leaves behind. That
 * covers RedrawApplication as the application class, Fresco, the theme manager, the idiom
 * categories, the "JourneyChannel" notification channel and the seeding of the personal
 * dictionary.
 */
package com.zenrelio.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.provider.UserDictionary;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenrelio.keyboard.managers.IdiomsRepository;
import com.zenrelio.keyboard.themes.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void processStartInitialisesWhatTheAppNeeds() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling runs start-up work posted to the main looper before anything is checked.
        ShadowLooper.idleMainLooper();

        assertTrue(app instanceof RedrawApplication);
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(ThemeManager.getInstance());
        assertTrue(IdiomsRepository.getInstance().getCategories().contains("Animals"));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("JourneyChannel"));
        // the personal dictionary is seeded once with the app's shortcuts
        ShadowContentResolver.InsertStatement seeded = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(UserDictionary.Words.CONTENT_URI, seeded.getUri());
        assertEquals("Naber", seeded.getContentValues().getAsString(UserDictionary.Words.WORD));
        assertEquals("nbr", seeded.getContentValues().getAsString(UserDictionary.Words.SHORTCUT));
        assertTrue(AppPreferences.getInstance().isPersonalDictInit());
    }
}
