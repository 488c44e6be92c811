/*
 * Room queries over the playlist_tracks link table, whose primary key (playlist_id, track_id) lets
 * insertPlaylistTrack ignore a repeated add and lets the deletes work by playlist, by track, or by
 * both.
 */
package com.ralbenor.smartmusicplayer.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import unnamed.TrackEntity;

/**
 * The rows that put tracks into playlists.
 */
@Dao
public interface PlaylistTrackDao {

    /**
     * The tracks of one playlist, in the order they were added.
     */
    @Query("SELECT tracks.* FROM tracks INNER JOIN playlist_tracks ON tracks.id = playlist_tracks.track_id"
            + " WHERE playlist_tracks.playlist_id = :playlistId ORDER BY playlist_tracks.added_time")
    List<TrackEntity> getTracks(long playlistId);

    /**
     * Returns -1 when the track is in the playlist already.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertPlaylistTrack(PlaylistTrackEntity playlistTrack);

    /**
     * Counts link rows, the same number PlaylistDao reports as number_track.
     */
    @Query("SELECT COUNT(*) FROM playlist_tracks WHERE playlist_id = :playlistId")
    int countTracks(long playlistId);

    /**
     * Returns 0 when the track was not in that playlist.
     */
    @Query("DELETE FROM playlist_tracks WHERE playlist_id = :playlistId AND track_id = :trackId")
    int deleteTrack(long playlistId, long trackId);

    /**
     * Removes the track from every playlist; its tracks row stays.
     */
    @Query("DELETE FROM playlist_tracks WHERE track_id = :trackId")
    int deleteTrackFromAll(long trackId);

    @Query("DELETE FROM playlist_tracks WHERE playlist_id = :playlistId")
    int deleteAllOfPlaylist(long playlistId);
}
