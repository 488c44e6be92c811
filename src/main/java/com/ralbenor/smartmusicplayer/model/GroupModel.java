/*
 * Extends AbstractModel with a folder path, a track count, an album count and one album id that is
 * used to build an artwork Uri. The counts are set directly or raised one at a time. getStrInfo
 * turns them into a summary line and caches it. The Parcel carries AbstractModel's own fields
 * first and then these four, read back in the same order.
 */
package com.ralbenor.smartmusicplayer.model;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.ypylibs.model.AbstractModel;

import unnamed.AppConstants;
import unnamed.StringHelper;

public class GroupModel extends AbstractModel {
    private String folderPath;
    private long numberTrack;
    private String strInfo;
    private long numberAlbum;
    private long firstAlbumId;

    /**
     * super(in) must run first, because writeToParcel writes AbstractModel's fields before these.
     * The four fields then follow in the same order: path, track count, first album id, album
     * count.
     */
    protected GroupModel(Parcel in) {
        super(in);
        folderPath = in.readString();
        numberTrack = in.readLong();
        firstAlbumId = in.readLong();
        numberAlbum = in.readLong();
    }

    public static final Parcelable.Creator<GroupModel> CREATOR = new Parcelable.Creator<GroupModel>() {
        @Override
        public GroupModel createFromParcel(Parcel in) {
            return new GroupModel(in);
        }

        @Override
        public GroupModel[] newArray(int size) {
            return new GroupModel[size];
        }
    };

    /**
     * Passes null as the third AbstractModel argument; both counts and firstAlbumId start at 0, so
     * no artwork Uri exists until an album id is set.
     */
    public GroupModel(long id, String name) {
        super(id, name, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getStrInfo(Context context) {
        // The summary is built once and cached, so count changes made after the first call are not
        // shown. A positive track count gives the formatted song count, and zero gives the no-song
        // text. The album count is appended after " - " only when it is positive, for example 3
        // tracks and 2 albums gives the songs text, " - ", then the albums text.
        if (strInfo == null) {
            StringBuilder builder = new StringBuilder();
            if (numberTrack > 0) {
                builder.append(StringHelper.formatQuantity(context,
                        numberTrack,
                        R.string.format_number_song,
                        R.string.format_number_songs));
            } else {
                builder.append(context.getString(R.string.title_no_song));
            }

            if (numberAlbum > 0) {
                if (builder.length() > 0) {
                    builder.append(" - ");
                }

                builder.append(StringHelper.formatQuantity(context,
                        numberAlbum,
                        R.string.format_number_album,
                        R.string.format_number_albums));
            }
            strInfo = builder.toString();
        }

        return strInfo;
    }

    public Uri getUriArtWork() {
        // Appends firstAlbumId to the album-art base Uri; an id of 0 or below returns null, so
        // callers must handle a missing image.
        if (firstAlbumId > 0) {
            return ContentUris.withAppendedId(
                    AppConstants.ALBUM_ART_URI, firstAlbumId);
        } else {
            return null;
        }
    }

    /**
     * Adds one to the track count; this must happen before the first getStrInfo call, since that
     * result is cached.
     */
    public void increaseNumberTrack() {
        numberTrack++;
    }

    public void setFirstAlbumId(long firstAlbumId) {
        this.firstAlbumId = firstAlbumId;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setNumberAlbum(long numberAlbum) {
        this.numberAlbum = numberAlbum;
    }

    public void setNumberTrack(long numberTrack) {
        this.numberTrack = numberTrack;
    }

    @Override
    public String toString() {
        return "GroupModel{" +
                "folderPath='" + folderPath + '\'' +
                ", numberTrack=" + numberTrack +
                ", numberAlbum=" + numberAlbum +
                ", firstAlbumId=" + firstAlbumId +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(folderPath);
        dest.writeLong(numberTrack);
        dest.writeLong(firstAlbumId);
        dest.writeLong(numberAlbum);
    }
}
