/*
 * Adds a duration to the shared item fields and leaves what to play, share and show to subclasses.
 * duration is not part of the base parcel: the Parcel constructor reads only the AbstractModel
 * fields, so it stays 0 until a subclass reads it back or setDuration is called.
 */
package com.ralbenor.smartmusicplayer.ypylibs.music.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.ralbenor.smartmusicplayer.ypylibs.model.AbstractModel;

/**
 * A playable item. The player plays getLinkToPlay and shows the artist and the artwork, or the
 * default image when there is none. Subclasses write duration into their own part of the parcel.
 */
public abstract class YPYMusicModel extends AbstractModel {

    protected long duration;

    public YPYMusicModel(long id, String name, String image) {
        super(id, name, image);
    }

    protected YPYMusicModel(Parcel in) {
        super(in);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public abstract String getArtist();

    public abstract String getLinkToPlay(Context context);

    public abstract int getResImgDefault();

    public abstract String getShareStr(Context context);

    public abstract Uri getUriArtWork();

    public abstract YPYMusicModel cloneObject();
}
