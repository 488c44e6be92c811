/*
 * Base for list items that are sent between screens as parcels. Subclasses add to the parcel after
 * these four fields, so their writeToParcel must call this one first and their Parcel constructor
 * must call super(in) first. equals and hashCode both use only id, so name, image and favourite
 * can change without moving an item in a hash set.
 */
package com.ralbenor.smartmusicplayer.ypylibs.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item with an id, a name, an image and a favourite mark. Two items are equal when they are
 * of the same class and have the same id, so lists find an item again after it was copied.
 */
public abstract class AbstractModel implements Parcelable {

    protected long id;
    protected String name;
    protected String image;
    protected boolean favorite;

    public AbstractModel(long id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AbstractModel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        image = in.readString();
        favorite = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than using instanceof, so items of two different subclasses
        // are never equal, even when both have id 5.
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((AbstractModel) o).id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids always give equal hashes.
        return Long.hashCode(id);
    }
}
