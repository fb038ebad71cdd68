/*
 * Describes a keyboard language that can travel in a Parcel or through Java serialization and be
 * sorted for display. Both constructors reject a null or empty name, equality is by id alone, and
 * ordering puts enabled languages first and then sorts by name. enabled is the only field changed
 * after construction.
 */
package com.zenrelio.keyboard.language;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class Language implements Parcelable, Serializable, Comparable
{

    private String displayName;
    private String name;
    /**
     * The five-argument constructor leaves layoutName and tag null; only the Parcel constructor
     * fills them.
     */
    private String id, layoutName;
    private boolean enabled;
    private boolean isDefault;
    private String tag;

    @Override
    public int compareTo(Object another)
    {
        return compareByEnabledAndName((Language) another);
    }

    // Parcel

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor field for field; each
        // boolean goes as one byte.
        dest.writeString(tag);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(layoutName);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(displayName);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Language createFromParcel(Parcel source) {
            return new Language(source);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    public Language(Parcel in) {
        tag = in.readString();
        name = in.readString();
        id = in.readString();
        layoutName = in.readString();
        isDefault = in.readByte() != 0;
        enabled = in.readByte() != 0;
        displayName = in.readString();

        // Checked after reading, so a Parcel carrying no name fails with IllegalArgumentException.
        if (TextUtils.isEmpty(name))
            throw new IllegalArgumentException();
    }

    public Language(String name, String displayName, String id, boolean enabled, boolean isDefault){
        this.name = name;
        this.displayName = displayName;
        this.enabled = enabled;
        this.isDefault = isDefault;
        this.id = id;

        if (TextUtils.isEmpty(name))
            throw new IllegalArgumentException();
    }

    public String getDisplayName()
    {
        // Falls back to name when no display name was given.
        return displayName == null ? name : displayName;
    }

    public String getName()
    {
        return name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        // Only ids decide: a null id on the argument never matches, even against another null id.
        Language castObj = (Language) obj;
        return castObj.getId() != null && castObj.getId().equals(id);
    }

    public int compareByEnabledAndName(Language that)
    {
        // Example: enabled Türkçe against disabled English returns -1; two enabled entries fall
        // through to String.compareTo, so English (QWERTY) sorts before Türkçe (QWERTY).
        if (this.enabled && !that.enabled)
            return -1;
        else if (!this.enabled && that.enabled)
            return 1;
        return this.name.compareTo(that.name);
    }

    public void toggleEnabled()
    {
        enabled = !enabled;
    }

    public String getId()
    {
        return id;
    }


}
