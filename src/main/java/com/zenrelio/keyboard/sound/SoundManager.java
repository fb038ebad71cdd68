/*
 * Keeps one app-wide record of the chosen keypress sound and its volume, created by initialize and
 * fetched through getInstance. The sound list is built lazily from a "sound" folder in app
 * storage, cached until cleared, and always begins with SoundFile.EMPTY. Selecting a sound
 * notifies every listener, then writes the choice to AppPreferences.
 */
package com.zenrelio.keyboard.sound;

import android.content.Context;

import com.zenrelio.keyboard.AppPreferences;

import io.a.a.a.a.c;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    private final Context context;
    private final c<SoundListener> listeners = new io.a.a.a.a.a_2<>();

    private List<SoundFile> sounds;
    private SoundFile selected;
    private int volume;

    private static SoundManager instance;

    /**
     * Must run once before getInstance; a second call throws IllegalStateException.
     */
    public static void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }

        instance = new SoundManager(context);
    }

    private SoundManager(Context context) {
        this.context = context.getApplicationContext();
        // The stored preference value serves as both path and name of the restored selection.
        selected = new SoundFile(AppPreferences.getInstance().getPersonalizedSound(), AppPreferences.getInstance().getPersonalizedSound());
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }

        return instance;
    }

    public void addListener(SoundListener listener) {
        listeners.a(listener);
    }

    public SoundFile getSelected() {
        return selected;
    }

    public List<SoundFile> getSounds() {
        if (sounds == null) {
            sounds = defaultSounds();
        }

        return sounds;
    }

    public void clearSounds() {
        sounds = null;
    }

    /**
     * Files added to the folder since the last scan appear only after this or clearSounds.
     */
    public void reload() {
        clearSounds();
        getSounds();
    }

    public boolean select(SoundFile sound, int volume) {
        // The volume is kept even when the selection is rejected and false is returned.
        this.volume = volume;
        // An empty sound needs no file; any other is accepted only if its path exists on disk.
        if (sound.isEmpty() || new File(sound.getPath()).exists()) {
            selected = sound;

            for (SoundListener listener : listeners) {
                listener.onSoundSelected(sound, volume);
            }

            AppPreferences.getInstance().setPersonalizedSound(selected);
            AppPreferences.getInstance().setPersonalizedSoundId(volume);
            return true;
        }

        return false;
    }

    public boolean select(File sound, int volume) {
        return select(new SoundFile(sound.getPath(), sound.getName()), volume);
    }

    private List<SoundFile> defaultSounds() {
        List<SoundFile> list = new ArrayList<>();
        list.add(SoundFile.EMPTY);
        list.addAll(scanSoundFiles());
        return list;
    }

    private List<SoundFile> scanSoundFiles() {
        List<SoundFile> sounds = new ArrayList<>();
        File[] files = soundDir().listFiles();
        // listFiles returns null when the folder is missing or unreadable, so the list then holds
        // only the empty entry.
        if (files != null) {
            for (File file : files) {
                sounds.add(new SoundFile(file.getPath(), file.getName()));
            }
        }

        return sounds;
    }

    private File soundDir() {
        return new File(context.getFilesDir(), "sound");
    }

    public interface SoundListener {
        void onSoundSelected(SoundFile sound, int volume);
    }
}
