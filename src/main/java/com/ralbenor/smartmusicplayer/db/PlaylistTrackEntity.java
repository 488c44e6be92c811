/*
 * Room entity for the link table. The composite primary key makes a second add of the same track
 * to the same playlist a conflict, and the extra index on track_id serves lookups and deletes by
 * track alone, which the key's playlist_id-first order does not cover.
 */
package com.ralbenor.smartmusicplayer.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

/**
 * One track in one playlist. A track is held at most once per playlist, and the tracks of a
 * playlist are listed in the order they were added.
 */
@Entity(tableName = "playlist_tracks", primaryKeys = {"playlist_id", "track_id"},
        indices = {@Index("track_id")})
public class PlaylistTrackEntity {
    @ColumnInfo(name = "playlist_id")
    private long playlistId;
    @ColumnInfo(name = "track_id")
    private long trackId;
    // Sort key when a playlist's tracks are listed.
    @ColumnInfo(name = "added_time")
    private long addedTime;

    // Room builds rows through this constructor, matching the parameters to the fields by name.
    public PlaylistTrackEntity(long playlistId, long trackId, long addedTime) {
        this.playlistId = playlistId;
        this.trackId = trackId;
        this.addedTime = addedTime;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getTrackId() {
        return trackId;
    }

    public long getAddedTime() {
        return addedTime;
    }
}
