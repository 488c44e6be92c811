/*
 * Holds a set of track filter criteria (title, artist, album, genre, playlist, year and folder
 * path) plus image resources, and is passed between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order,
 * because a Parcel carries no field names. hashCode combines only the filter criteria into one
 * string, so two models with equal criteria but different images hash alike.
 */
package com.ralbenor.smartmusicplayer.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FilterTrackModel implements Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes: title, image string, artist, album, genre,
     * resImg, year, folder path, playlist, icon and background. Moving any single read shifts
     * every value after it.
     */
    private FilterTrackModel(Parcel in) {
        title = in.readString();
        String path = in.readString();
        // A null string marks a missing image, so img is left null instead of being parsed.
        if (path != null) {
            img = Uri.parse(path);
        }
        artistId = in.readLong();
        albumId = in.readLong();
        genreId = in.readLong();
        resImg = in.readInt();
        year = in.readLong();
        this.folderPath = in.readString();
        playlistId = in.readLong();
        resIconImg = in.readInt();
        resBgImg = in.readInt();
    }

    /**
     * Parcelable needs this so the Android runtime can rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<FilterTrackModel> CREATOR = new Creator<FilterTrackModel>() {
        @Override
        public FilterTrackModel createFromParcel(Parcel in) {
            return new FilterTrackModel(in);
        }

        @Override
        public FilterTrackModel[] newArray(int size) {
            return new FilterTrackModel[size];
        }
    };

    /**
     * Every id starts at 0 and every string at null; callers set only the criteria they need, and
     * unset ones are ignored by hashCode.
     */
    public FilterTrackModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String title;
    private Uri img;
    private int resImg;
    private long artistId;
    private long albumId;
    private long genreId;
    private long year;
    private String folderPath;
    private long playlistId;
    private int resIconImg;
    private int resBgImg;

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public long getGenreId() {
        return genreId;
    }

    public Uri getImg() {
        return img;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public int getResBgImg() {
        return resBgImg;
    }

    public int getResIconImg() {
        return resIconImg;
    }

    public int getResImg() {
        return resImg;
    }

    public String getTitle() {
        return title;
    }

    public long getYear() {
        return year;
    }

    // create hashcode for a model
    @Override
    public int hashCode() {
        // Builds one key from each criterion that is set, with a two-letter tag before each number
        // so that equal numbers in different fields give different keys. For example, artistId 5
        // adds "ar5" while albumId 5 adds "al5". Ids and a year of 0 or less are skipped, as are
        // empty titles and folder paths.
        try {
            StringBuilder builder = new StringBuilder();

            // criteria 1: title
            if (!TextUtils.isEmpty(title)) {
                builder.append(title);
            }
            // criteria 2: artist id
            if (artistId > 0) {
                builder.append("ar");
                builder.append(artistId);
            }
            // criteria 3: album id
            if (albumId > 0) {
                builder.append("al");
                builder.append(albumId);
            }
            // criteria 4: genre id
            if (genreId > 0) {
                builder.append("ge");
                builder.append(genreId);
            }
            // criteria 5: playlist id
            if (playlistId > 0) {
                builder.append("pl");
                builder.append(playlistId);
            }
            // criteria 6: year
            if (year > 0) {
                builder.append("ye");
                builder.append(year);
            }
            // criteria 7: folder path
            if (!TextUtils.isEmpty(folderPath)) {
                builder.append("pa");
                builder.append(folderPath);
            }
            // With no criteria set, the builder stays empty and the method falls through to return
            // 0.
            if (builder.length() > 0) {
                return builder.toString().hashCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    public void setImg(Uri img) {
        this.img = img;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setResBgImg(int resBgImg) {
        this.resBgImg = resBgImg;
    }

    public void setResIconImg(int resIconImg) {
        this.resIconImg = resIconImg;
    }

    public void setResImg(int resImg) {
        this.resImg = resImg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(long year) {
        this.year = year;
    }

    // convert object to string value
    @Override
    public String toString() {
        // The text covers the criteria and img but not playlistId, resIconImg or resBgImg.
        return "FilterTrackModel{" +
                "title='" + title + '\'' +
                ", img=" + img +
                ", resImg=" + resImg +
                ", artistId=" + artistId +
                ", albumId=" + albumId +
                ", genreId=" + genreId +
                ", year=" + year +
                ", folderPath='" + folderPath + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // always write the image slot so the reader stays aligned
        if (img != null) {
            // The whole Uri is stored, so the reader's Uri.parse gives back its scheme too.
            dest.writeString(img.toString());
        } else {
            dest.writeString(null);
        }
        // The remaining fields follow the order the Parcel constructor expects. Note that resImg
        // sits between genreId and year, not beside the other two resource ids at the end.
        dest.writeLong(artistId);
        dest.writeLong(albumId);
        dest.writeLong(genreId);
        dest.writeInt(resImg);
        dest.writeLong(year);
        dest.writeString(folderPath);
        dest.writeLong(playlistId);
        dest.writeInt(resIconImg);
        dest.writeInt(resBgImg);
    }
}
