/*
 * Holds a sound's path and name. The shared EMPTY instance has a null path, which isEmpty treats
 * as no sound.
 */
package com.zenrelio.keyboard.sound;

public class SoundFile {
    public static final SoundFile EMPTY = new SoundFile(null, null);

    private final String path;
    private String name;

    SoundFile(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public boolean isEmpty() {
        return path == null;
    }
}
