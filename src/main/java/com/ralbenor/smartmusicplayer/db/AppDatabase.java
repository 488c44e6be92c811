/*
 * Room database with three tables and one DAO for each of playlists, playlist links and tracks; it
 * is at version 1 without schema export, so any change to an entity needs a version change for
 * Room to accept it.
 */
package com.ralbenor.smartmusicplayer.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import unnamed.PlaylistModel;
import unnamed.TrackEntity;

/**
 * The app's database: the user's playlists, the tracks they hold with the play history of each
 * track, and the rows that put tracks into playlists. Reached through DatabaseProvider.
 */
@Database(entities = {PlaylistModel.class, TrackEntity.class, PlaylistTrackEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract PlaylistDao playlistDao();

    public abstract PlaylistTrackDao playlistTrackDao();

    public abstract TrackDao trackDao();
}
