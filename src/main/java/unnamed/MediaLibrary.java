/*
 * Builds the app's music library lists from the Android media store: tracks, albums, artists,
 * genres and folders. Every track list except genre and recently added comes from
 * queryTracksFiltered, which builds an SQL selection and sort order from its arguments and the
 * stored sort preferences. Genre and recently-added lists go through getTracksOfIds, which reads
 * only ids and resolves them against a full track list cached in FavoritesStore. Album, artist and
 * genre queries run follow-up queries per row to fill track counts and a first album id. Errors
 * are caught and logged, and most list methods then return null. The class also reads audio format
 * and tag data from a file, writes title and artist back to the store, and parses a JSON asset.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.model.GroupModel;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * All members are static, so the class keeps no state of its own; shared state lives in the store
 * reached through FavoritesStore.getInstance and in the preferences read through PrefsHelper.
 */
public class MediaLibrary implements AppConstants {
    /**
     * forDetail only picks which stored sort preferences apply: the keys with the d_ prefix when
     * true, the plain keys when false.
     */
    public static ArrayList<TrackModel> queryTracks(Context context, boolean forDetail, String filter) {
        // Zeros and a null folder mean no album, artist, year or folder condition is added, so
        // this returns every row that passes the base music condition and the text filter.
        return queryTracksFiltered(context, forDetail, filter, null, 0, 0, 0);
    }

    public static ArrayList<TrackModel> getTracksByArtist(Context context, long artistId, String filter) {
        // Uses the detail sort preferences; only artistId is positive, so the selection gains just
        // an artist_id equality.
        return queryTracksFiltered(context, true, filter, null, 0, artistId, 0);
    }

    public static ArrayList<TrackModel> getTracksByGenre(Context context, long genreId, String filter) {
        // Reads member audio ids from the genre's Members table in the provider's default order.
        // Integer.MAX_VALUE as the limit means the size check never stops the loop. The filter is
        // not applied in SQL but per track to its name by findTrackById.
        return getTracksOfIds(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                MediaStore.Audio.Genres.Members.AUDIO_ID, MediaStore.Audio.Genres.Members.GENRE_ID + "=" + genreId,
                null, null, filter, Integer.MAX_VALUE);
    }

    /**
     * Recently added: the newest local tracks by the media store's DATE_ADDED, at most limit of
     * them.
     */
    public static ArrayList<TrackModel> getRecentlyAddedTracks(Context context, int limit) {
        // The filter is null, so every id the query returns is kept when it is in the cached list
        // and the track is not a ringtone.
        return getTracksOfIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.IS_MUSIC + " = ?", new String[]{"1"},
                MediaStore.Audio.Media.DATE_ADDED + " DESC", null, limit);
    }

    /**
     * The tracks whose ids the query gives in its idColumn, in the query's order and at most limit
     * of them. Each id is resolved against the full track list kept in the store.
     */
    private static ArrayList<TrackModel> getTracksOfIds(Context context, Uri uri, String idColumn, String selection,
                                                        String[] selectionArgs, String sortOrder, String filter, int limit) {
        // Stays null if an exception is thrown, so callers get null on failure but an empty list
        // when nothing matches.
        ArrayList<TrackModel> tracks = null;
        Cursor cursor = null;
        try {
            tracks = new ArrayList<>();
            // The favorite list is fetched once and handed to isFavorite for every kept track.
            ArrayList<TrackModel> favoriteTracks = FavoritesStore.getInstance(context).getCachedList(8);
            // Cached list of all tracks, filled on first use
            ArrayList<TrackModel> allTracks = FavoritesStore.getInstance(context).getCachedList(14);
            // An empty or missing cache is refilled from an unfiltered query with the detail sort
            // and saved, so later calls skip that full query.
            if (allTracks == null || allTracks.size() == 0) {
                allTracks = queryTracks(context, true, null);
                FavoritesStore.getInstance(context).saveCachedList(14, allTracks);
            }

            String[] columns = new String[]{idColumn};
            cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                int audioIdIndex = cursor.getColumnIndex(idColumn);
                // The size test runs before moveToNext, so the cursor stops once limit tracks are
                // kept. For limit 3 and ten rows it stops after the third kept track; ids that are
                // missing from the cache, fail the filter or belong to ringtones do not count
                // toward the limit.
                while (tracks.size() < limit && cursor.moveToNext()) {
                    long audioId = cursor.getLong(audioIdIndex);
                    // A linear search over the whole cached list for each id, so the cost grows
                    // with ids times cached tracks. Ids absent from the cache, such as rows that
                    // failed the existence check when the cache was built, are dropped.
                    TrackModel track = findTrackById(allTracks, audioId, filter);
                    if (track != null && !track.isRingtone()) {
                        // The favorite flag is set on the object findTrackById returns, which
                        // comes from cloneObject on the cached entry.
                        track.setFavorite(FavoritesStore.getInstance(context).isFavorite(favoriteTracks, track.getId()));
                        tracks.add(track);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracks = null;
        } finally {
            closeCursor(cursor);
        }

        return tracks;
    }

    public static ArrayList<TrackModel> getTracksByYear(Context context, long year, String filter) {
        // Only year is positive, so the selection gains just a year equality; the detail sort
        // preferences apply.
        return queryTracksFiltered(context, true, filter, null, 0, 0, year);
    }

    public static ArrayList<TrackModel> getTracksInFolder(Context context, String folderPath, String filter) {
        // The folder path becomes a prefix LIKE on the data column, so tracks in subfolders of
        // folderPath are included too.
        return queryTracksFiltered(context, true, filter, folderPath, 0, 0, 0);
    }

    public static void loadAudioInfo(TrackModel track) {
        // A bit rate of 0 marks a track whose format data was not read yet; once a non-zero bit
        // rate is set, later calls do nothing. If the file has no bit rate key, it stays 0 and the
        // file is read again on the next call.
        if (track.getBitRate() == 0) {
            // Tag reading catches its own errors, so the extractor still runs when it fails.
            loadMetadata(track);

            MediaExtractor mex = new MediaExtractor();
            try {
                mex.setDataSource(track.getPath());
                // Only the container's first track is inspected; keys missing from its format
                // leave the matching fields as they were.
                MediaFormat mf = mex.getTrackFormat(0);
                if (mf.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    track.setBitRate(mf.getInteger(MediaFormat.KEY_BIT_RATE));
                }
                if (mf.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    track.setSampleRate(mf.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
                if (mf.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    track.setChannel(mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release runs in finally, so the extractor's resources are freed even when
                // setDataSource throws; an error from release itself is only logged.
                try {
                    mex.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static ArrayList<TrackModel> getTracksByAlbum(Context context, long albumId, String filter) {
        return queryTracksFiltered(context, true, filter, null, albumId, 0, 0);
    }

    /**
     * Builds one selection and sort order and maps each row to a TrackModel. A zero albumId,
     * artistId or year, or an empty folderPath, leaves that condition out. It returns an empty
     * list when no rows match and null when any exception occurs.
     */
    private static ArrayList<TrackModel> queryTracksFiltered(Context context, boolean forDetail, String filter, String folderPath, long albumId, long artistId, long year) {
        ArrayList<TrackModel> tracks = null;
        Cursor cursor = null;
        try {
            // Fetched once and passed to isFavorite for every row.
            ArrayList<TrackModel> favoriteTracks = FavoritesStore.getInstance(context).getCachedList(8);

            // The track's path is the file's DATA on every version (RELATIVE_PATH is only its
            // folder). The index at dataIndex and the folder condition below must pick the same
            // column.
            String[] TRACK_SELECT = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.MIME_TYPE,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.DATE_MODIFIED
            };

            // The two key sets differ only by the d_ prefix, so list and detail screens keep
            // separate sort settings.
            int sortDataType = PrefsHelper.getInt(context, forDetail ? "d_track_filter_type" : "track_filter_type");
            boolean sortDataOrderAscending = PrefsHelper.getBoolean(context, forDetail ? "d_track_ascending_type" : "track_ascending_type", true);
            String defaultSort = null;
            // Sort type maps to a column: 0 title, 1 album, 2 artist, 3 duration, 4 date modified.
            // Type 2 with descending order gives "artist COLLATE NOCASE DESC".
            if (sortDataType == 0) {
                defaultSort = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE";
            } else if (sortDataType == 1) {
                defaultSort = MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE";
            } else if (sortDataType == 2) {
                defaultSort = MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE";
            } else if (sortDataType == 3) {
                defaultSort = MediaStore.Audio.Media.DURATION;
            } else if (sortDataType == 4) {
                defaultSort = MediaStore.Audio.Media.DATE_MODIFIED + " COLLATE NOCASE";
            }

            if (sortDataOrderAscending) {
                defaultSort = defaultSort + " ASC";
            } else {
                defaultSort = defaultSort + " DESC";
            }

            // Under scoped storage only music rows are selected; otherwise ringtone rows are
            // included as well.
            String where = PermissionHelper.isScopedStorage() ? "(is_music = 1)" : "(is_music = 1 or is_ringtone=1)";
            // Ids and the year are numbers, so they are concatenated without quoting; albumId 42
            // appends " and album_id=42".
            if (albumId > 0) {
                where = where + " and " + MediaStore.Audio.Media.ALBUM_ID + "=" + albumId;
            }
            if (artistId > 0) {
                where = where + " and " + MediaStore.Audio.Media.ARTIST_ID + "=" + artistId;
            }
            if (year > 0) {
                where = where + " and " + MediaStore.Audio.Media.YEAR + "=" + year;
            }

            if (!TextUtils.isEmpty(folderPath)) {
                // Single quotes are doubled so the path stays inside the SQL literal: a folder
                // Bob's becomes Bob''s. The trailing % makes this a prefix match, so subfolders
                // match, and so does any sibling folder whose path starts with the same
                // characters.
                String folder = folderPath.replaceAll("'", "''");
                where = where + " and " + MediaStore.Audio.Media.DATA + " like '" + folder + "%'";
            }

            // The filter, with its quotes doubled, is matched as a substring against title,
            // artist, album, MIME type and year. These alternatives are ORed inside one
            // parenthesized group, which is ANDed with the conditions above; filter rock gives
            // "title like '%rock%'" as the first alternative.
            if (!TextUtils.isEmpty(filter)) {
                if (filter.contains("'")) {
                    filter = filter.replaceAll("'", "''");
                }
                String query = " and ( " + MediaStore.Audio.Media.TITLE + " like '%" + filter + "%'";
                query += " or " + MediaStore.Audio.Media.ARTIST + " like '%" + filter + "%'";
                query += " or " + MediaStore.Audio.Media.ALBUM + " like '%" + filter + "%'";
                query += " or " + MediaStore.Audio.Media.MIME_TYPE + " like '%" + filter + "%'";
                query += " or " + MediaStore.Audio.Media.YEAR + " like '%" + filter + "%'";
                // The path is searched only when no folder is given. Under scoped storage the
                // relative folder column is used; otherwise the full data path is.
                if (TextUtils.isEmpty(folderPath)) {
                    if (PermissionHelper.isScopedStorage()) {
                        query += " or " + MediaStore.Audio.Media.RELATIVE_PATH + " like '%" + filter + "%'";
                    } else {
                        query += " or " + MediaStore.Audio.Media.DATA + " like '%" + filter + "%'";
                    }
                }
                query += ")";
                where = where + query;
            }

            // selectionArgs is null because every value is already written into the where string.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_SELECT,
                    where, null,
                    defaultSort);
            // Created before the row check, so a query with no rows yields an empty list rather
            // than null.
            tracks = new ArrayList<>();

            if (cursor != null && cursor.getCount() > 0) {
                int artistNameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int yearIndex = cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
                int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
                int albumNameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int dateModifiedIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                while (cursor.moveToNext()) {
                    // DATA is read as the full file path; it is used both for the existence check
                    // and as the track's path.
                    String filePath = cursor.getString(dataIndex);
                    long id = cursor.getLong(idIndex);
                    String artistName = cursor.getString(artistNameIndex);
                    String title = cursor.getString(titleIndex);
                    DebugLog.d("DCM", "=======>path=" + filePath + "===>title=" + title);
                    boolean isValid = true;
                    boolean ignoredFile = false;

                    // Under scoped storage the file may not be readable by its path, so the
                    // existence check is done only on older versions.
                    File file = new File(filePath);
                    if (!PermissionHelper.isScopedStorage()) {
                        isValid = file.exists() && file.isFile();
                    }
                    // Files whose path contains a fixed marker string and ends in .m4a are left
                    // out of the list.
                    if (filePath.contains("SmartPlayer") && filePath.endsWith(".m4a")) {
                        ignoredFile = true;
                    }

                    if (isValid && !ignoredFile) {
                        TrackModel track = new TrackModel(id, filePath, title);
                        track.setArtist(artistName);
                        track.setArtistId(cursor.getLong(artistIdIndex));

                        track.setYear(cursor.getInt(yearIndex));
                        track.setMimeType(cursor.getString(mimeTypeIndex));
                        track.setAlbum(cursor.getString(albumNameIndex));
                        track.setAlbumId(cursor.getLong(albumIdIndex));
                        track.setDuration(cursor.getLong(durationIndex));
                        // The store keeps DATE_MODIFIED in seconds; multiplying by 1000 gives
                        // milliseconds, so 5 becomes 5000.
                        track.setDateModified(cursor.getLong(dateModifiedIndex) * 1000);
                        track.setFavorite(FavoritesStore.getInstance(context).isFavorite(favoriteTracks, id));
                        tracks.add(track);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracks = null;
        } finally {
            closeCursor(cursor);
        }

        return tracks;
    }

    /**
     * Returns the genres with a non-empty name, each carrying its member count and a first album
     * id. It returns null, not an empty list, when no genre rows come back or on error.
     */
    public static ArrayList<GroupModel> getGenres(Context context, String filter) {
        ArrayList<GroupModel> genres = null;
        Cursor genreCursor = null;
        try {
            String[] GENRE_SELECT = new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
            String defaultSort = null;
            int sortFilterType = PrefsHelper.getInt(context, "genre_filter_type");
            boolean sortDataOrderAscending = PrefsHelper.getBoolean(context, "genre_ascending_type", true);
            // Only sort type 0 sets a column here: the genre name, compared without case.
            if (sortFilterType == 0) {
                defaultSort = MediaStore.Audio.Genres.NAME + " COLLATE NOCASE";
            }
            if (sortDataOrderAscending) {
                defaultSort = defaultSort + " ASC";
            } else {
                defaultSort = defaultSort + " DESC";
            }

            String filterValue = null;
            // Quotes are doubled before embedding, so it's becomes "name like '%it''s%'".
            if (!TextUtils.isEmpty(filter)) {
                if (filter.contains("'")) {
                    filter = filter.replaceAll("'", "''");
                }
                filterValue = MediaStore.Audio.Genres.NAME + " like '%" + filter + "%'";
            }

            // Without a filter, filterValue stays null and every genre row is read.
            genreCursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, GENRE_SELECT, filterValue, null, defaultSort);
            if (genreCursor != null && genreCursor.getCount() > 0) {
                int idIndex = genreCursor.getColumnIndex(MediaStore.Audio.Genres._ID);
                int nameIndex = genreCursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
                genres = new ArrayList<>();
                while (genreCursor.moveToNext()) {
                    long id = genreCursor.getLong(idIndex);
                    String name = genreCursor.getString(nameIndex);
                    if (!TextUtils.isEmpty(name)) {
                        GroupModel genre = new GroupModel(id, name);
                        // One member query per genre, plus one more track query when a member is
                        // found, so cost grows with the number of genres.
                        setFirstAlbumIdFromGenre(context, genre);
                        genres.add(genre);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            genres = null;
        } finally {
            closeCursor(genreCursor);
        }

        return genres;
    }

    /**
     * Lists one artist's albums from the audio table, not the albums table, newest year first.
     * Each album's first album id is its own id, and its track count comes from a further query.
     * Returns null when nothing matches or on error.
     */
    public static ArrayList<GroupModel> getAlbumsByArtist(Context context, String filter, long id) {
        ArrayList<GroupModel> albums = null;
        Cursor albumCursor = null;
        try {
            // DISTINCT in the first projection column makes the query a SELECT DISTINCT over album
            // id and name, giving one row per album rather than one per track.
            String[] ALBUM_SELECT = new String[]{"DISTINCT album_id", "album"};
            String filterStr = "is_music = 1  and artist_id = " + id;
            if (!TextUtils.isEmpty(filter)) {
                filterStr = filterStr + " and " + MediaStore.Audio.Media.ALBUM + " like '%" + filter.replaceAll("'", "''") + "%'";
            }
            // Both the artist id and the album name filter are embedded in the selection, so no
            // selectionArgs are passed.
            albumCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ALBUM_SELECT, filterStr, null, MediaStore.Audio.Media.YEAR + " DESC");

            if (albumCursor != null && albumCursor.getCount() > 0) {
                int idIndex = albumCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int nameIndex = albumCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                albums = new ArrayList<>();
                while (albumCursor.moveToNext()) {
                    long albumId = albumCursor.getLong(idIndex);
                    String name = albumCursor.getString(nameIndex);
                    if (!TextUtils.isEmpty(name)) {
                        // The provider's placeholder for a missing name is replaced with the
                        // localized unknown-album title.
                        if (name.equalsIgnoreCase(MediaStore.UNKNOWN_STRING)) {
                            name = context.getString(R.string.title_unknown_album);
                        }
                        GroupModel album = new GroupModel(albumId, name);
                        album.setFirstAlbumId(albumId);
                        albums.add(album);
                        // The album is already in the list when its count is read;
                        // setTrackCountFromAlbum changes the same object, and if it fails the
                        // album stays with the count it had.
                        setTrackCountFromAlbum(context, album);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            albums = null;
        } finally {
            closeCursor(albumCursor);
        }

        return albums;
    }

    /**
     * Reads artists from the artists table with their track and album counts. A positive
     * artistFilter replaces any text filter with an id match, so at most that artist is returned.
     * Returns null when no rows come back or on error.
     */
    private static ArrayList<GroupModel> queryArtists(Context context, String filter, long artistFilter) {
        ArrayList<GroupModel> artists = null;
        Cursor artistCursor = null;
        try {
            String[] ARTIST_SELECT = new String[]{
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST,
                    MediaStore.Audio.Artists.ARTIST_KEY,
                    MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                    MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
            };

            String defaultSort = null;
            int sortFilterType = PrefsHelper.getInt(context, "artist_filter_type");
            boolean sortDataOrderAscending = PrefsHelper.getBoolean(context, "artist_ascending_type", true);
            // Sort type 0 is the name, 5 the track count and 6 the album count.
            if (sortFilterType == 0) {
                defaultSort = MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE";
            } else if (sortFilterType == 5) {
                defaultSort = MediaStore.Audio.Artists.NUMBER_OF_TRACKS;
            } else if (sortFilterType == 6) {
                defaultSort = MediaStore.Audio.Artists.NUMBER_OF_ALBUMS;
            }

            if (sortDataOrderAscending) {
                defaultSort = defaultSort + " ASC";
            } else {
                defaultSort = defaultSort + " DESC";
            }

            String filterValue = null;
            if (!TextUtils.isEmpty(filter)) {
                if (filter.contains("'")) {
                    filter = filter.replaceAll("'", "''");
                }
                filterValue = MediaStore.Audio.Artists.ARTIST + " like '%" + filter + "%'";
            }

            if (artistFilter > 0) {
                filterValue = MediaStore.Audio.Artists._ID + " = " + artistFilter;
            }
            // With neither a filter nor artistFilter, the selection is null and every artist row
            // is read.
            artistCursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, ARTIST_SELECT, filterValue, null, defaultSort);
            if (artistCursor != null && artistCursor.getCount() > 0) {
                int idIndex = artistCursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                int nameIndex = artistCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);

                int trackCountIndex = artistCursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
                int albumCountIndex = artistCursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
                int artistKeyIndex = artistCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
                artists = new ArrayList<>();
                while (artistCursor.moveToNext()) {
                    long id = artistCursor.getLong(idIndex);
                    String name = artistCursor.getString(nameIndex);
                    String artistKey = artistCursor.getString(artistKeyIndex);
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equalsIgnoreCase(MediaStore.UNKNOWN_STRING)) {
                            name = context.getString(R.string.title_unknown_artist);
                        }
                        GroupModel artist = new GroupModel(id, name);
                        artist.setNumberTrack(artistCursor.getLong(trackCountIndex));
                        artist.setNumberAlbum(artistCursor.getLong(albumCountIndex));

                        // The first album lookup needs the key; artists without one are still
                        // listed but get no first album id.
                        if (!TextUtils.isEmpty(artistKey)) {
                            setFirstAlbumIdFromArtist(context, artist, artistKey, 0);
                        }

                        artists.add(artist);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            artists = null;
        } finally {
            closeCursor(artistCursor);
        }

        return artists;
    }

    /**
     * Reads NUMBER_OF_SONGS for the album's id from the albums table and stores the value from the
     * first row. With no row, the count is left as it was; errors are logged and swallowed.
     */
    private static void setTrackCountFromAlbum(Context context, GroupModel album) {
        Cursor cursor = null;
        try {
            long albumId = album.getId();
            String[] ALBUM_SELECT = new String[]{MediaStore.Audio.Albums.NUMBER_OF_SONGS};
            String filterValue = MediaStore.Audio.Albums._ID + " = " + albumId;
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_SELECT, filterValue, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int numberOfTracksIndex = cursor.getColumnIndex(ALBUM_SELECT[0]);
                // The body breaks after one row, so only the first row is used.
                while (cursor.moveToNext()) {
                    album.setNumberTrack(cursor.getLong(numberOfTracksIndex));
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
    }

    public static ArrayList<GroupModel> getArtists(Context context, String filter) {
        return queryArtists(context, filter, 0);
    }

    /**
     * Accepts null and swallows errors from close, so every finally block can call it
     * unconditionally.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads composer and genre tags from the file at the track's path and sets each only when
     * non-empty, keeping earlier values otherwise. The retriever is released in finally whether or
     * not reading failed.
     */
    private static void loadMetadata(TrackModel track) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(track.getPath());
            String composer = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
            if (!TextUtils.isEmpty(composer)) {
                track.setComposer(composer);
            }

            String genre = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            if (!TextUtils.isEmpty(genre)) {
                track.setMusicGenre(genre);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<GroupModel> getAlbums(Context context, String filter) {
        return queryAlbums(context, filter, 0);
    }

    /**
     * Albums from the albums table, sorted by the album preferences. A positive albumFilter
     * replaces the name filter with an id match. Returns null when no rows come back or on error.
     */
    private static ArrayList<GroupModel> queryAlbums(Context context, String filter, long albumFilter) {
        ArrayList<GroupModel> albums = null;
        Cursor cursor = null;
        try {
            String[] ALBUM_SELECT = new String[]{
                    MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.ALBUM_ART,
                    MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS,
            };
            String defaultSort = null;
            int sortFilterType = PrefsHelper.getInt(context, "album_filter_type");
            boolean sortDataOrderAscending = PrefsHelper.getBoolean(context, "album_ascending_type", true);
            // Sort type 0 is the album name without case; 5 is the number of songs.
            if (sortFilterType == 0) {
                defaultSort = MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE";
            } else if (sortFilterType == 5) {
                defaultSort = MediaStore.Audio.Albums.NUMBER_OF_SONGS;
            }

            if (sortDataOrderAscending) {
                defaultSort = defaultSort + " ASC";
            } else {
                defaultSort = defaultSort + " DESC";
            }

            String filterValue = null;
            if (!TextUtils.isEmpty(filter)) {
                if (filter.contains("'")) {
                    filter = filter.replaceAll("'", "''");
                }
                filterValue = MediaStore.Audio.Albums.ALBUM + " like '%" + filter + "%'";
            }

            if (albumFilter > 0) {
                filterValue = MediaStore.Audio.Albums._ID + " = " + albumFilter;
            }
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_SELECT, filterValue, null, defaultSort);

            if (cursor != null && cursor.getCount() > 0) {
                // Indexes follow projection positions: 0 id, 1 name, 3 album art, 5 number of
                // songs. The artist column is listed at both 2 and 4 and is not read.
                int idIndex = cursor.getColumnIndex(ALBUM_SELECT[0]);
                int nameIndex = cursor.getColumnIndex(ALBUM_SELECT[1]);
                int artIndex = cursor.getColumnIndex(ALBUM_SELECT[3]);
                int numberOfTracksIndex = cursor.getColumnIndex(ALBUM_SELECT[5]);
                albums = new ArrayList<>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIndex);
                    String name = cursor.getString(nameIndex);
                    String art = cursor.getString(artIndex);
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equalsIgnoreCase(MediaStore.UNKNOWN_STRING)) {
                            name = context.getString(R.string.title_unknown_album);
                        }
                        GroupModel album = new GroupModel(id, name);
                        // The art path is stored as the provider returns it, which may be null.
                        album.setImage(art);
                        album.setNumberTrack(cursor.getLong(numberOfTracksIndex));
                        albums.add(album);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            albums = null;
        } finally {
            closeCursor(cursor);
        }

        return albums;
    }

    /**
     * Sets the genre's track count to the number of member rows, and its first album id from the
     * first member with a positive audio id. A genre with no members keeps its default values.
     */
    private static void setFirstAlbumIdFromGenre(Context context, GroupModel genre) {
        Cursor cursor = null;
        try {
            long genreId = genre.getId();
            String[] columns = new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID};
            String selection = MediaStore.Audio.Genres.Members.GENRE_ID + "=" + genreId;
            Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
            cursor = context.getContentResolver().query(uri, columns, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // The count is every member row, whether or not its file still exists.
                genre.setNumberTrack(cursor.getCount());
                int audioIdIndex = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.AUDIO_ID);
                while (cursor.moveToNext()) {
                    long audioId = cursor.getLong(audioIdIndex);
                    if (audioId > 0) {
                        // A null key makes the lookup match this audio id directly instead of an
                        // artist.
                        setFirstAlbumIdFromArtist(context, genre, null, audioId);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Works on any group: with a non-empty artistKey it matches tracks by the group's id as artist
     * id plus the key, otherwise by audioId alone. The album id of the matching track is stored
     * only if that track's file exists on disk.
     */
    private static void setFirstAlbumIdFromArtist(Context context, GroupModel artist, String artistKey, long audioId) {
        Cursor cursor = null;
        try {
            String filterStr = null;
            String[] ALBUM_SELECT = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA};
            if (!TextUtils.isEmpty(artistKey)) {
                filterStr = MediaStore.Audio.Media.ARTIST_ID + "=" + artist.getId() + " and " + MediaStore.Audio.Artists.ARTIST_KEY + "='" + artistKey + "'";
            } else {
                filterStr = MediaStore.Audio.Media._ID + "=" + audioId;
            }
            // "limit 1" is appended to the sort order, so at most the lowest-id matching row is
            // returned. If its file is missing, no other row is tried and firstAlbumId stays
            // unset.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ALBUM_SELECT, filterStr, null, MediaStore.Audio.Media._ID + " ASC limit 1");
            if (cursor != null && cursor.getCount() > 0) {
                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIndex);
                    String path = cursor.getString(dataIndex);
                    File file = new File(path);
                    // This existence check runs on every version, unlike the one in the track
                    // query.
                    if (file.exists() && file.isFile()) {
                        artist.setFirstAlbumId(id);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * When tracks is null, the tab's track list is queried. Each track is counted under its
     * parent directory. A non-empty name keeps only parents that contain it as a case-sensitive
     * substring; an empty name keeps all. Returns null when there are no tracks or on error.
     */
    public static ArrayList<GroupModel> getFolders(Context context, ArrayList<TrackModel> tracks, String name) {
        ArrayList<GroupModel> folders = null;
        try {
            if (tracks == null) {
                tracks = queryTracks(context, false, null);
            }

            if (tracks != null && tracks.size() > 0) {
                folders = new ArrayList<>();
                for (TrackModel track : tracks) {
                    // For a path /a/b/song.mp3 the parent is /a/b and the folder's shown name is
                    // b. A path with no parent gives a null parent and is skipped.
                    File file = new File(track.getPath());
                    String parent = file.getParent();
                    boolean filterResult = false;
                    if (!TextUtils.isEmpty(parent) && !TextUtils.isEmpty(name) && parent.contains(name)) {
                        filterResult = true;
                    }
                    if (filterResult || (!TextUtils.isEmpty(parent) && TextUtils.isEmpty(name))) {
                        // findFolder compares paths ignoring case, so /a/B and /a/b share one
                        // entry, which keeps the path of whichever came first.
                        GroupModel folder = findFolder(folders, parent);
                        if (folder == null) {
                            file = new File(parent);
                            // The id is the parent path's hashCode, so the same path always gives
                            // the same id, though two paths may share one.
                            folder = new GroupModel(parent.hashCode(), file.getName());
                            folder.setFolderPath(parent);
                            folders.add(folder);
                        }
                        // Each kept track adds one to its folder's count, whether the folder was
                        // just created or found.
                        folder.increaseNumberTrack();
                    }
                }

                // Sorted by shown name without case; Collections.sort is stable, so folders with
                // equal names keep the order they were created in.
                Collections.sort(folders, (p1, p2) -> p1.getName().compareToIgnoreCase(p2.getName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            folders = null;
        }

        return folders;
    }

    /**
     * Linear scan of the folders built so far; returns null when the list is empty or no path
     * matches.
     */
    private static GroupModel findFolder(ArrayList<GroupModel> folders, String path) {
        GroupModel folder = null;
        try {
            if (folders != null && folders.size() > 0) {
                for (GroupModel item : folders) {
                    if (item.getFolderPath().equalsIgnoreCase(path)) {
                        folder = item;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folder;
    }

    /**
     * Returns cloneObject of the first item with trackId whose name contains filter, compared with
     * case. With an empty filter it returns the first item with that id. An id match whose name
     * lacks the filter does not end the scan, and null is returned when nothing qualifies.
     */
    private static TrackModel findTrackById(ArrayList<TrackModel> items, long trackId, String filter) {
        TrackModel track = null;
        for (TrackModel item : items) {
            if (item.getId() == trackId) {
                if (!TextUtils.isEmpty(filter)) {
                    if (item.getName().contains(filter)) {
                        track = item.cloneObject();
                        break;
                    }
                } else {
                    track = item.cloneObject();
                    break;
                }
            }
        }
        return track;
    }

    /**
     * Writes title and artist back to the store row with the track's id. Online tracks are skipped
     * and get false.
     */
    public static boolean updateTrack(Context context, TrackModel updatedItem) {
        boolean result = false;
        try {
            if (!updatedItem.isOnlineMusic()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.TITLE, updatedItem.getName());
                values.put(MediaStore.Audio.Media.ARTIST, updatedItem.getArtist());
                long itemsAffected = context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Media._ID + "=" + updatedItem.getId(), null);
                // Any non-negative count counts as success, including 0 rows changed; an
                // exception, such as a refused write, leaves result false.
                result = itemsAffected >= 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Opens the named asset and parses it with JsonParser.fromJson into typeOfT;
     * try-with-resources closes the stream. Any failure, such as a missing asset, is logged and
     * returns null.
     */
    public static <T> PagedList<T> loadJsonFromAssets(Context context, String fileName, Type typeOfT) {
        try {
            AssetManager mAssetManager = context.getAssets();

            try (InputStream mInputStream = mAssetManager.open(fileName)) {
                return JsonParser.fromJson(new InputStreamReader(mInputStream), typeOfT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
