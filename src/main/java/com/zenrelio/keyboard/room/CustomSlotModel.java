/*
 * Describes one saved keyboard look: background, key colors and shape, transparency, flags, a
 * thumbnail URI and a name. The same object is stored as a row by CustomSlotDaoImpl and passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must read
 * and write the fields in the same order and with the same types, or every field after the first
 * mismatch is read wrongly.
 */
package com.zenrelio.keyboard.room;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomSlotModel implements Parcelable
{
    /**
     * Public primary key, written and read directly by CustomSlotDaoImpl.
     */
    public int id;
    private int indexBackground;
    private boolean hasImage;
    private int indexImageFilterColor;
    private int indexKeyColor;
    private int indexKeyLabelColor;
    private int indexKeyShape;
    private int transparency;
    private boolean isDeleted;
    private boolean isDefault;
    private String thumbnailUri;
    private String name;

    /**
     * Reads fields in writeToParcel's exact order; booleans come back from one byte each, with
     * non-zero meaning true.
     */
    protected CustomSlotModel(Parcel in) {
        id = in.readInt();
        indexBackground = in.readInt();
        hasImage = in.readByte() != 0;
        indexImageFilterColor = in.readInt();
        indexKeyColor = in.readInt();
        indexKeyLabelColor = in.readInt();
        indexKeyShape = in.readInt();
        transparency = in.readInt();
        isDeleted = in.readByte()!=0;
        isDefault = in.readByte()!=0;
        thumbnailUri = in.readString();
        name = in.readString();
    }

    /**
     * Required by the Parcelable contract so Android can recreate instances and arrays from a
     * Parcel.
     */
    public static final Creator<CustomSlotModel> CREATOR = new Creator<CustomSlotModel>() {
        @Override
        public CustomSlotModel createFromParcel(Parcel in) {
            return new CustomSlotModel(in);
        }

        @Override
        public CustomSlotModel[] newArray(int size) {
            return new CustomSlotModel[size];
        }
    };

    /**
     * Used by cursorToSlot, which then fills fields through setters.
     */
    public CustomSlotModel(){}

    public CustomSlotModel(int id, int indexBackground, boolean hasImage, int indexImageFilterColor,
                           int indexKeyColor, int indexKeyLabelColor, int indexKeyShape,
                           int transparency, boolean isDefault,
                           String thumbnailUri, String name) {
        this.id = id;
        this.indexBackground = indexBackground;
        this.hasImage = hasImage;
        this.indexImageFilterColor = indexImageFilterColor;
        this.indexKeyColor = indexKeyColor;
        this.indexKeyLabelColor = indexKeyLabelColor;
        this.indexKeyShape = indexKeyShape;
        this.transparency = transparency;
        this.isDeleted = isDeleted;
        this.isDefault = isDefault;
        this.thumbnailUri = thumbnailUri;
        this.name = name;
    }

    public int getIndexBackground() {
        return indexBackground;
    }

    public void setIndexBackground(int indexBackground) {
        this.indexBackground = indexBackground;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public int getIndexImageFilterColor() {
        return indexImageFilterColor;
    }

    public void setIndexImageFilterColor(int indexImageFilterColor) {
        this.indexImageFilterColor = indexImageFilterColor;
    }

    public int getIndexKeyColor() {
        return indexKeyColor;
    }

    public void setIndexKeyColor(int indexKeyColor) {
        this.indexKeyColor = indexKeyColor;
    }

    public int getIndexKeyLabelColor() {
        return indexKeyLabelColor;
    }

    public void setIndexKeyLabelColor(int indexKeyLabelColor) {
        this.indexKeyLabelColor = indexKeyLabelColor;
    }

    public int getIndexKeyShape() {
        return indexKeyShape;
    }

    public void setIndexKeyShape(int indexKeyShape) {
        this.indexKeyShape = indexKeyShape;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(indexBackground);
        // Booleans are written as single bytes, 1 for true and 0 for false, to match readByte in
        // the Parcel constructor.
        parcel.writeByte((byte) (hasImage ? 1 : 0));
        parcel.writeInt(indexImageFilterColor);
        parcel.writeInt(indexKeyColor);
        parcel.writeInt(indexKeyLabelColor);
        parcel.writeInt(indexKeyShape);
        parcel.writeInt(transparency);
        parcel.writeByte((byte) (isDeleted ? 1 : 0));
        parcel.writeByte((byte) (isDefault ? 1 : 0));
        // writeString accepts null, and the reader gets null back for these nullable fields.
        parcel.writeString(thumbnailUri);
        parcel.writeString(name);
    }
}
