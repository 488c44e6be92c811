/*
 * Room queries over playlists, playlist_tracks and tracks. Playlist rows are built with a
 * correlated COUNT subquery aliased to number_track, and track rows come from joining tracks to
 * playlist_tracks, ordered by added_time.
 */
package com.ralbenor.smartmusicplayer.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import unnamed.PlaylistModel;
import unnamed.TrackEntity;

/**
 * Playlists, listed in the order they were made, each with its track count, and the tracks of
 * one playlist.
 */
@Dao
public interface PlaylistDao {

    /**
     * The subquery gives 0 for an empty playlist, so empty playlists are still listed.
     */
    @Query("SELECT playlists.id, playlists.name, (SELECT COUNT(*) FROM playlist_tracks"
            + " WHERE playlist_tracks.playlist_id = playlists.id) AS number_track"
            + " FROM playlists ORDER BY playlists.id")
    List<PlaylistModel> getAll();

    /**
     * likePattern is a LIKE pattern, for example "%rock%".
     */
    @Query("SELECT playlists.id, playlists.name, (SELECT COUNT(*) FROM playlist_tracks"
            + " WHERE playlist_tracks.playlist_id = playlists.id) AS number_track"
            + " FROM playlists WHERE playlists.name LIKE :likePattern ORDER BY playlists.id")
    List<PlaylistModel> search(String likePattern);

    /**
     * Same query as PlaylistTrackDao.getTracks.
     */
    @Query("SELECT tracks.* FROM tracks INNER JOIN playlist_tracks ON tracks.id = playlist_tracks.track_id"
            + " WHERE playlist_tracks.playlist_id = :playlistId ORDER BY playlist_tracks.added_time")
    List<TrackEntity> getByPlaylist(long playlistId);

    /**
     * The tracks of one playlist whose name is LIKE likePattern, in the order they were added.
     */
    @Query("SELECT tracks.* FROM tracks INNER JOIN playlist_tracks ON tracks.id = playlist_tracks.track_id"
            + " WHERE playlist_tracks.playlist_id = :playlistId AND tracks.name LIKE :likePattern"
            + " ORDER BY playlist_tracks.added_time")
    List<TrackEntity> searchInPlaylist(long playlistId, String likePattern);

    /**
     * Returns the new row id.
     */
    @Insert
    long insertPlaylist(PlaylistModel playlist);

    /**
     * Returns the number of rows changed, 0 when no playlist has that id.
     */
    @Query("UPDATE playlists SET name = :name WHERE id = :playlistId")
    int renamePlaylist(long playlistId, String name);

    /**
     * Deletes the playlist row only; its link rows are removed with
     * PlaylistTrackDao.deleteAllOfPlaylist.
     */
    @Query("DELETE FROM playlists WHERE id = :playlistId")
    int deletePlaylist(long playlistId);
}
