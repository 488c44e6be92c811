/*
 * Room entity for the tracks table, holding a track's metadata along with its play-history
 * columns. Room builds rows through the five-argument constructor, whose parameters match the id,
 * name, path, artist and album fields, and fills the other columns through their setters. Those
 * five fields have no setters, so they are fixed once a row exists. toModel() turns a row back
 * into a TrackModel for playback, copying the metadata but leaving the play count, last-played
 * time and status on the entity.
 */
package unnamed;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.ralbenor.smartmusicplayer.model.TrackModel;

/**
 * A stored track: the row a playlist points at and the track's play history (play count, last
 * played time). The id is the track's own id, negative for online tracks.
 */
@Entity(tableName = "tracks")
public class TrackEntity {
    /**
     * One row per track id, so two tracks can share a row only if they have the same id.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    private long id;
    @ColumnInfo(name = "name")
    private String name;
    @ColumnInfo(name = "path")
    private String path;
    @ColumnInfo(name = "artist")
    private String artist;
    @ColumnInfo(name = "album")
    private String album;
    @ColumnInfo(name = "album_id")
    private long albumId;
    @ColumnInfo(name = "artist_id")
    private long artistId;
    @ColumnInfo(name = "mime_type")
    private String mimeType;
    @ColumnInfo(name = "year")
    private int year;
    @ColumnInfo(name = "duration")
    private long duration;
    @ColumnInfo(name = "link_html")
    private String linkHtml;
    @ColumnInfo(name = "play_count")
    private long playCount;
    @ColumnInfo(name = "last_played")
    private long lastPlayed;
    // 1 once the track was played
    @ColumnInfo(name = "status")
    private int status;

    /**
     * The other columns keep Java defaults (0 or null) until their setters run, so a freshly built
     * row has no link, no play count and no year.
     */
    public TrackEntity(long id, String name, String path, String artist, String album) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.artist = artist;
        this.album = album;
    }

    /**
     * Builds the track model of this row, or returns null when the row has neither a path nor a
     * link to play.
     */
    public TrackModel toModel() {
        // TextUtils.isEmpty treats null and "" alike, so a row needs a non-empty path or a
        // non-empty link. A row with only a link still gets a model, and that model's path may be
        // empty.
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(linkHtml)) {
            return null;
        }
        // Id, path and name go through the model's constructor; everything else is copied through
        // setters one by one.
        TrackModel model = new TrackModel(id, path, name);
        model.setArtist(artist);
        model.setAlbum(album);
        model.setAlbumId(albumId);
        model.setArtistId(artistId);
        model.setMimeType(mimeType);
        model.setYear(year);
        model.setDuration(duration);
        model.setLinkHtml(linkHtml);
        return model;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getLinkHtml() {
        return linkHtml;
    }

    /**
     * The page link is what lets a row without a file path still pass the check in toModel().
     */
    public void setLinkHtml(String linkHtml) {
        this.linkHtml = linkHtml;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
