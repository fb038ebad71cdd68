/*
 * Holds the metadata for one store entry and moves it between three forms: a JSON object read by
 * fromJson and written by toJson, an Android Parcel written by writeToParcel and read back by the
 * Parcel constructor, and the live object. Both constructors that take data reject an entry that
 * is not PERSONALIZE when it lacks a low-res or full preview Uri. Identity comes only from itemId,
 * through equals and hashCode, while compareTo orders entries by name.
 */
package com.zenrelio.keyboard.app.main.store.main;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreItem implements Parcelable, Comparable {

    /**
     * Raw-typed creator that Android uses to rebuild entries from a Parcel; newArray only
     * allocates the typed array and does not fill it.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(final Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(final int size) {
            return createArray(size);
        }

        public StoreItem fromParcel(final Parcel source) {
            return new StoreItem(source);
        }

        public StoreItem[] createArray(final int size) {
            return new StoreItem[size];
        }
    };
    public int itemId;
    public String slug;
    public String name;
    public String type;
    public String path;
    public Uri lowResPreview;
    public Uri imagePreview;
    public Uri keyboardWallpaper;
    public Uri imagePreviewStickers;
    public String description;
    public StoreType storeType;
    public Uri gifUri;
    public Uri keyboardWallpaperLand;
    public long timestamp;
    public boolean locked;

    /**
     * Initialised here so the Parcel constructor has a non-null list for readStringList to append
     * into.
     */
    public ArrayList<String> tags = new ArrayList<>();
    /**
     * locked and enabled are never written to a Parcel or to JSON, so a rebuilt copy always comes
     * back with locked false and enabled true.
     */
    public boolean enabled = true;
    public long size;

    /**
     * note and slug travel through a Parcel but are not part of the JSON form, so they are lost on
     * a toJson/fromJson round trip.
     */
    public String note;

    public StoreItem() {
    }

    public StoreItem(final Uri gifUri,
                     final int itemId,
                     final String name,
                     final String type,
                     final String path,
                     final Uri keyboardWallpaper,
                     final Uri keyboardWallpaperLand,
                     final Uri lowResPreview,
                     final Uri imagePreview,
                     final Uri imagePreviewStickers,
                     final String description,
                     final long timestamp,
                     final StoreType storeType,
                     final long size,
                     final ArrayList<String> tags) {
        // Only a null preview is rejected, so the empty Uri that fromJson builds from Uri.parse
        // for a missing key passes this check; the item name is used as the exception message.
        if (storeType != StoreType.PERSONALIZE && (lowResPreview == null || imagePreview == null))
            throw new IllegalArgumentException(name);
        this.gifUri = gifUri;
        this.itemId = itemId;
        this.name = name;
        this.type = type;
        this.path = path;
        this.keyboardWallpaper = keyboardWallpaper;
        this.keyboardWallpaperLand = keyboardWallpaperLand;
        this.lowResPreview = lowResPreview;
        this.imagePreview = imagePreview;
        this.imagePreviewStickers = imagePreviewStickers;
        this.description = description;
        this.timestamp = timestamp;
        this.storeType = storeType;
        this.size = size;
        this.tags = tags;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, because a Parcel has no
     * field names; moving or adding a field on one side only shifts every later read.
     */
    public StoreItem(final Parcel source) {
        this.gifUri = source.readParcelable(Uri.class.getClassLoader());
        this.itemId = source.readInt();
        this.slug = source.readString();
        this.name = source.readString();
        this.type = source.readString();
        this.path = source.readString();
        this.keyboardWallpaper = source.readParcelable(Uri.class.getClassLoader());
        this.keyboardWallpaperLand = source.readParcelable(Uri.class.getClassLoader());
        this.lowResPreview = source.readParcelable(Uri.class.getClassLoader());
        this.imagePreview = source.readParcelable(Uri.class.getClassLoader());
        this.imagePreviewStickers = source.readParcelable(Uri.class.getClassLoader());
        this.description = source.readString();
        this.timestamp = source.readLong();
        // valueOf throws IllegalArgumentException for a name that is not a StoreType constant.
        this.storeType = StoreType.valueOf(source.readString());
        this.size = source.readLong();
        this.note = source.readString();
        source.readStringList(this.tags);

        // Repeats the constructor's preview rule so an unparcelled copy cannot bypass it.
        if (storeType != StoreType.PERSONALIZE && (lowResPreview == null || imagePreview == null))
            throw new IllegalArgumentException();

    }

    /**
     * Missing keys fall back to 0 or empty strings and storeType defaults to THEME, but a
     * storeType string that names no constant makes valueOf throw.
     */
    public static StoreItem fromJson(final JSONObject json) {
        return new StoreItem(Uri.parse(json.optString("gif", "")),
                json.optInt("id", 0),
                json.optString("name", ""),
                json.optString("type", ""),
                json.optString("path", ""),
                Uri.parse(json.optString("keyboard_wallpaper_res", "")),
                Uri.parse(json.optString("keyboard_wallpaper_res_land", "")),
                Uri.parse(json.optString("lowResImagePreview", "")),
                Uri.parse(json.optString("imagePreview", "")),
                Uri.parse(json.optString("imagePreviewStickers", "")),
                json.optString("description", ""),
                json.optLong("timestamp", 0),
                StoreType.valueOf(json.optString("storeType", StoreType.THEME.toString())),
                json.optLong("size", 0),
                parseTags(json.optJSONArray("tags")));
    }

    /**
     * A missing or null array gives an empty list, and an entry that getString cannot read is
     * skipped instead of failing the whole parse.
     */
    private static ArrayList<String> parseTags(final JSONArray tags) {
        final ArrayList<String> tagList = new ArrayList<>();
        if (tags != null)
            for (int i = 0; i < tags.length(); i++)
                try {
                    tagList.add(tags.getString(i));
                } catch (final JSONException ignored) {
                }
        return tagList;
    }

    /**
     * Orders by name while equals uses itemId, so two different items with the same name compare
     * as 0; a sorted set keyed on this ordering would keep only one of them.
     */
    @Override
    public int compareTo(final Object o) {
        return compareByName((StoreItem) o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * storeType must be non-null here, since its toString result is written to hold the enum name
     * for valueOf on the reading side.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(this.gifUri, flags);
        dest.writeInt(this.itemId);
        dest.writeString(this.slug);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.path);
        dest.writeParcelable(this.keyboardWallpaper, flags);
        dest.writeParcelable(this.keyboardWallpaperLand, flags);
        dest.writeParcelable(this.lowResPreview, flags);
        dest.writeParcelable(this.imagePreview, flags);
        dest.writeParcelable(this.imagePreviewStickers, flags);
        dest.writeString(this.description);
        dest.writeLong(this.timestamp);
        dest.writeString(this.storeType.toString());
        dest.writeLong(this.size);
        dest.writeString(this.note);
        dest.writeStringList(this.tags);
    }

    /**
     * Uri fields are put as Uri objects rather than strings, and slug, note, locked and enabled
     * are left out.
     */
    public JSONObject toJson() {
        try {
            final JSONObject obj = new JSONObject();
            obj.put("gif", gifUri);
            obj.put("id", itemId);
            obj.put("name", name);
            obj.put("type", type);
            obj.put("path", path);
            obj.put("lowResImagePreview", lowResPreview);
            obj.put("keyboard_wallpaper_res", keyboardWallpaper);
            obj.put("keyboard_wallpaper_res_land", keyboardWallpaperLand);
            obj.put("imagePreview", imagePreview);
            obj.put("imagePreviewStickers", imagePreviewStickers);
            obj.put("description", description);
            obj.put("timestamp", timestamp);
            obj.put("storeType", storeType.toString());
            obj.put("size", size);
            obj.put("tags", new JSONArray(tags));
            return obj;
        } catch (final JSONException e) {
            return null;
        }
    }

    /**
     * Case-sensitive lexicographic order that throws NullPointerException if either name is null;
     * for example, "Zen" sorts before "apple" because uppercase letters have lower char codes.
     */
    public int compareByName(final StoreItem other) {
        return this.name.compareTo(other.name);
    }

    /**
     * Returns itemId itself, so it matches equals: items with the same id always share a hash.
     */
    @Override
    public int hashCode() {
        return this.itemId;
    }

    /**
     * Compares only itemId and requires the exact same runtime class, so a subclass instance is
     * never equal to a plain StoreItem.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null || this.getClass() != obj.getClass())
            return false;
        return ((StoreItem) obj).itemId == this.itemId;
    }
}
