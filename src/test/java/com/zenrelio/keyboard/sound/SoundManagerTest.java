/*
 * Checks that selecting a downloaded sound file with a store item id tells listeners that id,
 * stores it as the personalized sound id and makes the file the selection.
 */
package com.zenrelio.keyboard.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrelio.keyboard.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @Test
    public void aDownloadedSoundIsChosenWithItsStoreItem() throws Exception {
        File sound = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sound/click.ogg");
        sound.getParentFile().mkdirs();
        // Three bytes are enough to make the file exist with content under files/sound.
        Files.write(sound.toPath(), new byte[] {1, 2, 3});
        // The stored id starts at 3, so reading 7 afterwards shows that select wrote it.
        AppPreferences.getInstance().setPersonalizedSoundId(3);
        // The one-element array lets the listener lambda record the item it receives; -1 means it
        // was never called.
        int[] heard = {-1};
        SoundManager.getInstance().addListener((file, item) -> heard[0] = item);

        assertTrue(SoundManager.getInstance().select(sound, 7));
        assertEquals(7, heard[0]);
        assertEquals(7, AppPreferences.getInstance().getPersonalizedSoundId());
        assertEquals(sound.getPath(), SoundManager.getInstance().getSelected().getPath());
    }
}
