/*
 * Describes one theme by uri, name, id and source, and subclasses supply the rest. equals and
 * hashCode both use those four fields and ignore timestamp, so the two stay consistent. isEditable
 * is false unless a subclass overrides it.
 */
package com.zenrelio.keyboard.themes;

import android.net.Uri;

import java.io.Serializable;

public abstract class ThemeInfo implements Serializable {
    public String name;
    public int source;
    /**
     * Both uri and timestamp are transient, so after Java deserialization uri is null and
     * timestamp is 0.
     */
    protected transient Uri uri;
    public final int id;
    public transient long timestamp;

    public Uri getUri() {
        return uri;
    }

    public ThemeInfo(Uri uri, String name, int id) {
        // When no timestamp is given, -1 is stored.
        this(uri, name, id, -1);
    }

    public ThemeInfo(Uri uri, String name, int id, long timestamp) {
        this.uri = uri;
        this.name = name;
        this.id = id;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof ThemeInfo)) return false;

        ThemeInfo that = (ThemeInfo) o;

        if (id != that.id) return false;
        if (source != that.source) return false;
        if (uri != null ? !uri.equals(that.uri) : that.uri != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + id;
        result = 31 * result + source;
        return result;
    }


    @SuppressWarnings("SameReturnValue")
    public boolean isEditable() { return false; }
}
