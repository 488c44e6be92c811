/*
 * Models one music track, either a local file or an online item, on top of YPYMusicModel. Fields
 * tagged with SerializedName are mapped by Gson, while the transient ones are skipped by it. A
 * negative id marks an online track. getLinkToPlay picks the playback source, getShareStr builds
 * and caches a text summary, and toEntity copies the data into a TrackEntity. The Parcel
 * constructor and writeToParcel move the same fields in the same order, after the parent's.
 */
package com.ralbenor.smartmusicplayer.model;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;
import com.google.gson.annotations.SerializedName;

import unnamed.AppConstants;
import unnamed.PermissionHelper;
import unnamed.StringHelper;
import unnamed.TrackEntity;
import unnamed.UrlHelper;

public class TrackModel extends YPYMusicModel {
    @SerializedName("path")
    private String path;
    @SerializedName("album_id")
    private long albumId;
    @SerializedName("date")
    private long dateModified;
    @SerializedName("album")
    private String album;
    @SerializedName("artist")
    private String artist;
    @SerializedName("year")
    private int year;
    @SerializedName("bitrate")
    private int bitRate;
    @SerializedName("sample")
    private int sampleRate;
    @SerializedName("mime")
    private String mimeType;
    // use for artistId id
    @SerializedName("artist_id")
    private long artistId;
    /**
     * Transient, so Gson skips them; in this class they feed only the share text.
     */
    private transient String musicGenre;
    private transient String composer;

    // use if data is online
    @SerializedName("link_html")
    private String linkHtml;
    /**
     * linkPlay is skipped by Gson but still travels through the Parcel; channel and the cached
     * share text go through neither.
     */
    private transient String linkPlay;
    private transient int channel;
    private transient String mStrShare;

    /**
     * Copies id, name, path, artist, album, ids, mime type, year and duration. linkHtml is copied
     * only for an online track (negative id) and only when it is non-empty. Bit rate, sample rate,
     * date and linkPlay are not copied.
     */
    public TrackEntity toEntity() {
        TrackEntity trackEntity = new TrackEntity(id, name, path, artist, album);
        if (isOnlineMusic()) {
            if (!TextUtils.isEmpty(linkHtml)) {
                trackEntity.setLinkHtml(linkHtml);
            }
        }
        trackEntity.setAlbumId(albumId);
        trackEntity.setArtistId(artistId);
        trackEntity.setMimeType(mimeType);
        trackEntity.setYear(year);
        trackEntity.setDuration(duration);

        return trackEntity;
    }

    /**
     * The new model takes the current time in milliseconds as its id, keeps the name and has a
     * null path, so isRingtone is false for it until a path is set.
     */
    public TrackModel createRingtoneModel() {
        return new TrackModel(System.currentTimeMillis(), null, name);
    }

    /**
     * super(in) reads the parent's fields first, and the reads after it must match writeToParcel
     * exactly. duration, a parent field, is also carried here between year and path.
     */
    protected TrackModel(Parcel in) {
        super(in);
        artist = in.readString();
        album = in.readString();
        year = in.readInt();
        duration = in.readLong();
        path = in.readString();
        bitRate = in.readInt();
        sampleRate = in.readInt();
        mimeType = in.readString();
        albumId = in.readLong();
        dateModified = in.readLong();
        artistId = in.readLong();
        linkHtml = in.readString();
        linkPlay = in.readString();
    }

    public static final Parcelable.Creator<TrackModel> CREATOR = new Parcelable.Creator<TrackModel>() {
        @Override
        public TrackModel createFromParcel(Parcel in) {
            return new TrackModel(in);
        }

        @Override
        public TrackModel[] newArray(int size) {
            return new TrackModel[size];
        }
    };

    /**
     * Passes null as the parent's third argument, whereas the online constructor below passes the
     * name twice.
     */
    public TrackModel(long id, String path, String name) {
        super(id, name, null);
        this.path = path;
    }

    public TrackModel(long id, String name, String artist, String linkHtml, String linkPlay) {
        super(id, name, name);
        this.artist = artist;
        this.linkHtml = linkHtml;
        this.linkPlay = linkPlay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    public long getArtistId() {
        return artistId;
    }

    public int getBitRate() {
        return bitRate;
    }

    // get link to play music
    @Override
    public String getLinkToPlay(Context context) {
        // priority method 1: use link play
        if (!TextUtils.isEmpty(linkPlay)) {
            return linkPlay;
        }

        // priority method 2: url
        if (!TextUtils.isEmpty(linkHtml) && linkHtml.startsWith("http")) {
            // linkHtml is used only if it starts with "http" (which also covers "https"), and the
            // value returned is what UrlHelper.toPlayUrl gives for it.
            return UrlHelper.toPlayUrl(linkHtml);
        }

        // priority method 3: use media store uri of the track id
        if (PermissionHelper.canReadMedia()) {
            // With media read permission, a non-ringtone track plays from the MediaStore external
            // audio Uri with id appended; for example, id 42 gives that Uri ending in "/42".
            // Ringtones, and any case without permission, fall through to the raw path.
            if (!isRingtone()) {
                return ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        id).toString();
            }
        }
        // priority method 4: use path file
        return path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getResImgDefault() {
        // Ringtones get their own placeholder drawable; all other tracks share the default music
        // image.
        return isRingtone() ? R.drawable.ic_rect_ringtone :
                R.drawable.ic_rect_music_default;
    }

    // use for share str
    @Override
    public String getShareStr(Context context) {
        // The text is built once and kept in mStrShare, so a value set by setStrShare or copied by
        // cloneObject is returned unchanged. Each optional line is added only when its value is
        // positive or non-empty.
        if (TextUtils.isEmpty(mStrShare)) {
            StringBuilder builder = new StringBuilder();
            // name
            builder.append(String.format(context.getString(R.string.format_song), name));
            // duration
            if (duration > 0) {
                builder.append("\n");
                builder.append(String.format(context.getString(R.string.format_duration),
                        StringHelper.formatDuration(duration)));
            }
            // artist
            if (!TextUtils.isEmpty(artist)
                    && !artist.toLowerCase().contains("unknown")) {
                builder.append("\n");
                builder.append(String.format(context.getString(R.string.format_singer), artist));
            }
            // album
            if (!TextUtils.isEmpty(album)
                    && !album.toLowerCase().contains("unknown")) {
                builder.append("\n");
                builder.append(String.format(context.getString(R.string.format_album), album));
            }
            // type
            if (!TextUtils.isEmpty(mimeType)) {
                builder.append("\n");
                builder.append(String.format(context.getString(R.string.format_type), mimeType));
            }
            // bitrate
            if (bitRate > 0) {
                builder.append("\n");
                builder.append(String.format(context.getString(R.string.format_bitrate),
                        String.valueOf(bitRate)));
            }
            // sample rate
            if (sampleRate > 0) {
                builder.append("\n");
                builder.append(String.format(context.getString(R.string.format_sample_rate),
                        String.valueOf(sampleRate)));
            }
            // year
            if (year > 0) {
                builder.append("\n");
                builder.append(String.format(context.getString(R.string.format_year),
                        String.valueOf(year)));
            }
            // composer
            if (!TextUtils.isEmpty(composer)) {
                builder.append("\n");
                builder.append(String.format(context.getString(R.string.format_composer),
                        composer));
            }
            // channel
            if (channel > 0) {
                builder.append("\n");
                builder.append(String.format(context.getString(R.string.format_channel),
                        String.valueOf(channel)));
            }
            // genre
            if (!TextUtils.isEmpty(musicGenre)) {
                builder.append("\n");
                builder.append(String.format(context.getString(R.string.format_genre),
                        musicGenre));
            }
            // path file
            builder.append("\n");
            builder.append(String.format(context.getString(R.string.format_file_path),
                    path));

            mStrShare = builder.toString();
        }

        return mStrShare;
    }

    @Override
    public Uri getUriArtWork() {
        // Appends albumId to the album-art base Uri; an id of 0 or below returns null.
        if (albumId > 0) {
            return ContentUris.withAppendedId(
                    AppConstants.ALBUM_ART_URI, albumId);
        } else {
            return null;
        }
    }

    public int getYear() {
        return year;
    }

    // check current music is online music or not
    public boolean isOnlineMusic() {
        // Only a negative id counts as online, so id 0 is treated as local.
        return id < 0;
    }

    // check music is ringtone or not
    public boolean isRingtone() {
        // A null path is never a ringtone; otherwise the path must both contain "SmartPlayer" and
        // end with ".m4a".
        return (path != null && path.contains("SmartPlayer") && path.endsWith(".m4a"));
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setLinkHtml(String linkHtml) {
        this.linkHtml = linkHtml;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setMusicGenre(String musicGenre) {
        this.musicGenre = musicGenre;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setStrShare(String strShare) {
        this.mStrShare = strShare;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, and every write after this must match the read order in
        // the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeInt(year);
        dest.writeLong(duration);
        dest.writeString(path);
        dest.writeInt(bitRate);
        dest.writeInt(sampleRate);
        dest.writeString(mimeType);
        dest.writeLong(albumId);
        dest.writeLong(dateModified);
        dest.writeLong(artistId);
        dest.writeString(linkHtml);
        dest.writeString(linkPlay);
    }

    @Override
    public TrackModel cloneObject() {
        // The copy gets id, path, name, duration, album, artist, bit rate, mime type, year, both
        // ids, linkHtml and the cached share text. Sample rate, date, genre, composer, linkPlay
        // and channel keep their defaults.
        TrackModel model = new TrackModel(id, path, name);
        model.setDuration(duration);
        model.setAlbum(album);
        model.setArtist(artist);
        model.setBitRate(bitRate);
        model.setMimeType(mimeType);
        model.setYear(year);
        model.setStrShare(mStrShare);
        model.setAlbumId(albumId);
        model.setArtistId(artistId);
        model.setLinkHtml(linkHtml);

        return model;
    }
}
