/*
 * Room queries on the tracks table, which stores each track once, together with last_played and
 * play_count. updateLastPlayed feeds the two history queries, and in the most-played list ties on
 * play count go to the track played more recently.
 */
package com.ralbenor.smartmusicplayer.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import unnamed.TrackEntity;

/**
 * Stored tracks with their play history. A track that was never played has play count 0 and is
 * left out of the history lists.
 */
@Dao
public interface TrackDao {

    /**
     * Returns a list, empty when no row has that id.
     */
    @Query("SELECT * FROM tracks WHERE id = :id")
    List<TrackEntity> getTracksById(long id);

    /**
     * Records one more play: sets the last played time, adds one to the play count and marks the
     * row as played (status 1).
     */
    @Query("UPDATE tracks SET last_played = :timeMillis, play_count = play_count + 1, status = 1 WHERE id = :id")
    int updateLastPlayed(long id, long timeMillis);

    /**
     * Keeps the stored row when the track is there already.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertTrack(TrackEntity track);

    /**
     * Recently played: the played tracks, the last played first.
     */
    @Query("SELECT * FROM tracks WHERE play_count > 0 ORDER BY last_played DESC LIMIT :limit")
    List<TrackEntity> getRecent(int limit);

    /**
     * Most played: the played tracks, the highest play count first.
     */
    @Query("SELECT * FROM tracks WHERE play_count > 0 ORDER BY play_count DESC, last_played DESC LIMIT :limit")
    List<TrackEntity> getMostPlayed(int limit);

    /**
     * Changes only the name and the artist; the play history is kept.
     */
    @Query("UPDATE tracks SET name = :name, artist = :artist WHERE id = :id")
    int updateTrackInfo(long id, String name, String artist);

    /**
     * Leaves playlist_tracks untouched; PlaylistTrackDao.deleteTrackFromAll removes the track's
     * link rows.
     */
    @Query("DELETE FROM tracks WHERE id = :id")
    int deleteTrack(long id);
}
