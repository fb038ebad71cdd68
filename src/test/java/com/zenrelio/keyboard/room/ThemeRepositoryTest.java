package com.zenrelio.keyboard.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A plain Application: this part runs on its own, without the app's start-up (RedrawApplication).
@Config(application = Application.class)
public class ThemeRepositoryTest {

    @Test
    public void savesAndDeletesACustomThemeSlot() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ThemeRepository repository = ThemeRepository.getInstance(app);
        LiveData<List<CustomSlotModel>> themes = repository.getThemes();
        themes.observeForever(slots -> { });
        awaitSlots(themes, 0);

        CustomSlotModel slot = new CustomSlotModel(7, 2, true, 1, 3, 4, 1, 60, false, "file:///preview.jpg", "My theme");
        repository.insert(slot);
        CustomSlotModel saved = awaitSlots(themes, 1).get(0);
        assertEquals(7, saved.id);
        assertEquals(3, saved.getIndexKeyColor());
        assertEquals("My theme", saved.getName());

        repository.delete(slot);
        awaitSlots(themes, 0);
    }

    private static List<CustomSlotModel> awaitSlots(LiveData<List<CustomSlotModel>> themes, int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            List<CustomSlotModel> slots = themes.getValue();
            if (slots != null && slots.size() == count) {
                return slots;
            }
            Thread.sleep(10);
        }
        fail("expected " + count + " custom slots, have " + themes.getValue());
        return null;
    }
}
