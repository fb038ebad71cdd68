/*
 * Holds an installed sticker's content and thumbnail URIs, name and version, plus a mutable order;
 * equality and hashing both use all five fields and accept nulls.
 */
package com.zenrelio.keyboard.stickers;

import android.net.Uri;

public class InstalledStickerDescription {

    public final Uri uri;
    public final Uri thumbnailUri;
    public final String name;
    public final int version;
    /**
     * Only mutable field, yet equals and hashCode include it, so changing it while the object sits
     * in a hash set or map key makes lookups miss.
     */
    public int order;

    public InstalledStickerDescription(Uri uri, Uri thumbnailUri, String name, int version) {
        this.uri = uri;
        this.thumbnailUri = thumbnailUri;
        this.name = name;
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof InstalledStickerDescription) {
            InstalledStickerDescription that = (InstalledStickerDescription) o;

            // A null field matches only a null field, so two descriptions with null names and
            // otherwise equal fields are equal.
            return version == that.version &&
                    order == that.order &&
                    (uri != null ? uri.equals(that.uri) : that.uri == null) &&
                    (thumbnailUri != null ? thumbnailUri.equals(that.thumbnailUri) : that.thumbnailUri == null) &&
                    (name != null ? name.equals(that.name) : that.name == null);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + (thumbnailUri != null ? thumbnailUri.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + version;
        result = 31 * result + order;
        return result;
    }
}
