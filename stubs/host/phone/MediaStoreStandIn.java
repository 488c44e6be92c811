// Stand-in for the phone's media store: a ContentProvider under the authority "media" over SQLite
// tables and views with MediaStore's column names (audio, albums, artists, genres, genre members,
// album art), filled by index(folder) from the tags of the folder's audio files (jaudiotagger).
// The app's own projections, selections and sort orders go to SQLite as they are. It takes the
// app's inserts (with IS_PENDING and openOutputStream), updates, deletes and file opens, and tells
// Robolectric's media player, metadata retriever and extractor about every file it knows, with the
// duration and format read from the same tags.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaStoreStandIn extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
            GENRES = 7, GENRE_ID = 8, MEMBERS = 9, ALBUM_ART = 10, THUMBNAILS = 11;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // jaudiotagger logs every file it reads; the logger is held so its level sticks
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        // "*" is the volume: external, external_primary or internal
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#", GENRE_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart/#", ALBUM_ART);
        // image loaders (Glide) ask any "media" Uri's thumbnail first: this phone has no pictures
        MATCHER.addURI(AUTHORITY, "*/images/thumbnails", THUMBNAILS);
        MATCHER.addURI(AUTHORITY, "*/video/thumbnails", THUMBNAILS);
        TAGGER_LOG.setLevel(Level.OFF);
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER, title TEXT,"
                    + " title_key TEXT, duration INTEGER, artist TEXT, artist_id INTEGER, artist_key TEXT,"
                    + " album TEXT, album_id INTEGER, album_key TEXT, album_artist TEXT, composer TEXT,"
                    + " genre TEXT, genre_id INTEGER, genre_key TEXT, track INTEGER, year INTEGER,"
                    + " bookmark INTEGER, is_music INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0,"
                    + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                    + " is_alarm INTEGER DEFAULT 0, is_audiobook INTEGER DEFAULT 0,"
                    + " is_recording INTEGER DEFAULT 0, is_pending INTEGER DEFAULT 0, relative_path TEXT,"
                    + " volume_name TEXT DEFAULT 'external_primary', bucket_display_name TEXT)",
            // no pictures or videos on this phone: their thumbnails table stays empty
            "CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, video_id INTEGER,"
                    + " kind INTEGER, width INTEGER, height INTEGER)",
            // the embedded artwork of each album, extracted to a cache file
            "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id,"
                    + " artist_key, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear,"
                    + " (SELECT _data FROM album_art WHERE album_art.album_id = audio.album_id) AS album_art"
                    + " FROM audio WHERE is_music = 1 GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio WHERE is_music = 1 GROUP BY artist_id",
            "CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio"
                    + " WHERE is_music = 1 AND genre_id IS NOT NULL GROUP BY genre_id",
            "CREATE VIEW audio_genres AS SELECT *, _id AS audio_id FROM audio"
                    + " WHERE is_music = 1 AND genre_id IS NOT NULL",
    };

    // writes are one at a time (synchronized), so a new name gets one id
    private SQLiteOpenHelper helper;
    private File musicFolder;
    private final Set<Long> announced = new HashSet<>();

    @Override
    public boolean onCreate() {
        // no name: the database lives in memory, one per run
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Indexes the audio files under folder, which plays the phone's Music folder (their
     * relative_path is "Music/" plus the sub folder). Files are taken in path order, so the ids
     * are the same on every run. Returns the number of files indexed.
     */
    public synchronized int index(File folder) {
        musicFolder = folder.getAbsoluteFile();
        List<File> files = new ArrayList<>();
        collect(musicFolder, files);
        Collections.sort(files);
        for (File file : files) {
            ContentValues values = new ContentValues();
            values.put(Media.DATA, file.getAbsolutePath());
            values.put(Media.RELATIVE_PATH, relativePath(file));
            values.put(Media.IS_MUSIC, 1);
            long now = System.currentTimeMillis() / 1000;
            values.put(Media.DATE_ADDED, now);
            values.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
            insertRow(values);
        }
        notifyChange(Media.EXTERNAL_CONTENT_URI);
        return files.size();
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (mimeOf(child.getName()) != null) {
                files.add(child);
            }
        }
    }

    private String relativePath(File file) {
        String sub = musicFolder.toURI().relativize(file.getParentFile().toURI()).getPath();
        return Environment.DIRECTORY_MUSIC + "/" + sub;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String idSelection = null;
        String id = null;
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
                idSelection = Media._ID + " = ?";
                // fall through
            case AUDIO:
                table = "audio";
                break;
            case ALBUM_ID:
                idSelection = MediaStore.Audio.Albums._ID + " = ?";
                // fall through
            case ALBUMS:
                table = "albums";
                break;
            case ARTIST_ID:
                idSelection = MediaStore.Audio.Artists._ID + " = ?";
                // fall through
            case ARTISTS:
                table = "artists";
                break;
            case GENRE_ID:
                idSelection = MediaStore.Audio.Genres._ID + " = ?";
                // fall through
            case GENRES:
                table = "genres";
                break;
            case THUMBNAILS:
                table = "thumbnails";
                break;
            case MEMBERS:
                table = "audio_genres";
                idSelection = MediaStore.Audio.Genres.Members.GENRE_ID + " = ?";
                id = uri.getPathSegments().get(3);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (idSelection != null) {
            if (id == null) {
                id = uri.getLastPathSegment();
            }
            selection = DatabaseUtils.concatenateWhere(idSelection, selection);
            selectionArgs = withFirst(id, selectionArgs);
        }
        Cursor cursor = helper.getWritableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * A row without _data gets a new file at the phone's external storage + relative_path +
     * display name (title + the MIME type's extension), as MediaStore does for the app's pending
     * inserts; the app then writes it through openOutputStream.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues initialValues) {
        if (MATCHER.match(uri) != AUDIO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues values = new ContentValues(initialValues);
        if (!values.containsKey(Media.DATA)) {
            String relativePath = values.containsKey(Media.RELATIVE_PATH)
                    ? values.getAsString(Media.RELATIVE_PATH) : Environment.DIRECTORY_MUSIC + "/";
            String name = values.containsKey(Media.DISPLAY_NAME) ? values.getAsString(Media.DISPLAY_NAME)
                    : values.getAsString(Media.TITLE) + extensionOf(values.getAsString(Media.MIME_TYPE));
            File folder = new File(Environment.getExternalStorageDirectory(), relativePath);
            values.put(Media.DATA, freeFile(folder, name).getAbsolutePath());
            values.put(Media.RELATIVE_PATH, relativePath);
        }
        long now = System.currentTimeMillis() / 1000;
        values.put(Media.DATE_ADDED, now);
        values.put(Media.DATE_MODIFIED, now);
        long id = insertRow(values);
        Uri itemUri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
        notifyChange(itemUri);
        return itemUri;
    }

    /**
     * Same as MediaStore: ARTIST, ALBUM and GENRE changes move the row to the id of that name.
     * Rows published (IS_PENDING set to 0) have their file's duration and size read.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues initialValues, String selection, String[] selectionArgs) {
        String[] where = audioWhere(uri, selection, selectionArgs);
        ContentValues values = new ContentValues(initialValues);
        deriveIds(values);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.update("audio", values, where[0], selectionArgs(where));
        Integer pending = values.getAsInteger(Media.IS_PENDING);
        if (count > 0 && pending != null && pending == 0) {
            Cursor cursor = db.query("audio", new String[]{Media._ID}, where[0], selectionArgs(where), null, null, null);
            while (cursor.moveToNext()) {
                publish(cursor.getLong(0));
            }
            cursor.close();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Removes the rows only: the app deletes the files itself.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = audioWhere(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().delete("audio", where[0], selectionArgs(where));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * [where, args...] for the audio table: the uri's id (if any) and the caller's selection.
     */
    private static String[] audioWhere(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == AUDIO_ID) {
            selection = DatabaseUtils.concatenateWhere(Media._ID + " = ?", selection);
            selectionArgs = withFirst(uri.getLastPathSegment(), selectionArgs);
        } else if (match != AUDIO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return withFirst(selection, selectionArgs);
    }

    private static String[] selectionArgs(String[] where) {
        String[] args = new String[where.length - 1];
        System.arraycopy(where, 1, args, 0, args.length);
        return args.length > 0 ? args : null;
    }

    private static String[] withFirst(String first, String[] rest) {
        String[] all = new String[1 + (rest != null ? rest.length : 0)];
        all[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, all, 1, rest.length);
        }
        return all;
    }

    /**
     * An audio row's file (read, or written for a pending insert), or an album's artwork;
     * FileNotFoundException when there is none.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        int match = MATCHER.match(uri);
        if (match == AUDIO_ID) {
            path = stringOf("SELECT _data FROM audio WHERE _id = ?", uri.getLastPathSegment());
        } else if (match == ALBUM_ART) {
            path = stringOf("SELECT _data FROM album_art WHERE album_id = ?", uri.getLastPathSegment());
        }
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        File file = new File(path);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
                return stringOf("SELECT mime_type FROM audio WHERE _id = ?", uri.getLastPathSegment());
            case ALBUM_ART:
                String path = stringOf("SELECT _data FROM album_art WHERE album_id = ?", uri.getLastPathSegment());
                return path == null ? null : path.endsWith(".png") ? "image/png" : "image/jpeg";
            case AUDIO:
            case MEMBERS:
                return "vnd.android.cursor.dir/audio";
            default:
                return null;
        }
    }

    /**
     * Fills what the caller left out from the file's tags (or MediaStore's defaults: the file
     * name for the title, "<unknown>" for the artist, the folder name for the album), derives
     * the ids and keys, stores the row and tells the media framework about the file.
     */
    private long insertRow(ContentValues values) {
        File file = new File(values.getAsString(Media.DATA));
        String name = file.getName();
        putIfAbsent(values, Media.DISPLAY_NAME, name);
        putIfAbsent(values, Media.MIME_TYPE, mimeOf(name));
        putIfAbsent(values, Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        FileInfo info = file.isFile() ? readFile(file) : null;
        if (info != null) {
            for (String key : info.tags.keySet()) {
                putIfAbsent(values, key, info.tags.get(key));
            }
        }
        putIfAbsent(values, Media.TITLE, name.replaceFirst("\\.[^.]*$", ""));
        putIfAbsent(values, Media.ARTIST, MediaStore.UNKNOWN_STRING);
        putIfAbsent(values, Media.ALBUM, file.getParentFile().getName());
        deriveIds(values);
        long id = helper.getWritableDatabase().insertOrThrow("audio", null, values);
        if (info != null) {
            if (info.artwork != null) {
                saveArtwork(values.getAsLong(Media.ALBUM_ID), info.artwork, info.artworkType);
            }
            announce(id, file, info);
        }
        return id;
    }

    /**
     * A published row (IS_PENDING set to 0): the duration and size of the file the app wrote,
     * and the media framework told of it.
     */
    private void publish(long id) {
        String path = stringOf("SELECT _data FROM audio WHERE _id = ?", String.valueOf(id));
        if (path == null || !new File(path).isFile()) {
            return;
        }
        FileInfo info = readFile(new File(path));
        ContentValues values = new ContentValues();
        values.put(Media.SIZE, info.tags.getAsLong(Media.SIZE));
        values.put(Media.DURATION, info.tags.getAsLong(Media.DURATION));
        helper.getWritableDatabase().update("audio", values, Media._ID + " = ?", new String[]{String.valueOf(id)});
        announce(id, new File(path), info);
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (!values.containsKey(key) && value != null) {
            values.put(key, value.toString());
        }
    }

    /**
     * What an audio file's header and tags say (read with jaudiotagger: MP3, MP4/M4A, OGG,
     * FLAC, WAV and more).
     */
    private static final class FileInfo {
        // size, duration (ms) and the tags found, under MediaStore's column names
        final ContentValues tags = new ContentValues();
        byte[] artwork;
        String artworkType;
        int sampleRate;
        int channels;
        int bitRate;
    }

    private static FileInfo readFile(File file) {
        FileInfo info = new FileInfo();
        info.tags.put(Media.SIZE, file.length());
        info.tags.put(Media.DURATION, 0L);
        try {
            AudioFile audio = AudioFileIO.read(file);
            AudioHeader header = audio.getAudioHeader();
            info.tags.put(Media.DURATION, Math.round(header.getPreciseTrackLength() * 1000));
            info.sampleRate = header.getSampleRateAsNumber();
            info.bitRate = (int) header.getBitRateAsNumber() * 1000;
            info.channels = channelCount(header.getChannels());
            Tag tag = audio.getTag();
            if (tag != null) {
                putIfAbsent(info.tags, Media.TITLE, emptyToNull(tag.getFirst(FieldKey.TITLE)));
                putIfAbsent(info.tags, Media.ARTIST, emptyToNull(tag.getFirst(FieldKey.ARTIST)));
                putIfAbsent(info.tags, Media.ALBUM, emptyToNull(tag.getFirst(FieldKey.ALBUM)));
                putIfAbsent(info.tags, Media.ALBUM_ARTIST, emptyToNull(tag.getFirst(FieldKey.ALBUM_ARTIST)));
                putIfAbsent(info.tags, Media.COMPOSER, emptyToNull(tag.getFirst(FieldKey.COMPOSER)));
                putIfAbsent(info.tags, Media.GENRE, emptyToNull(tag.getFirst(FieldKey.GENRE)));
                putIfAbsent(info.tags, Media.TRACK, leadingNumber(tag.getFirst(FieldKey.TRACK)));
                putIfAbsent(info.tags, Media.YEAR, leadingNumber(tag.getFirst(FieldKey.YEAR)));
                Artwork artwork = tag.getFirstArtwork();
                if (artwork != null) {
                    info.artwork = artwork.getBinaryData();
                    info.artworkType = artwork.getMimeType();
                }
            }
        } catch (Exception e) {
            System.err.println("media store: no tags read from " + file + ": " + e);
        }
        return info;
    }

    /**
     * Gives ARTIST, ALBUM and GENRE the id of that name (a new one for a new name) and sets the
     * keys.
     */
    private void deriveIds(ContentValues values) {
        if (values.containsKey(Media.TITLE)) {
            values.put(Media.TITLE_KEY, keyOf(values.getAsString(Media.TITLE)));
        }
        deriveId(values, Media.ARTIST, Media.ARTIST_ID, Media.ARTIST_KEY);
        deriveId(values, Media.ALBUM, Media.ALBUM_ID, Media.ALBUM_KEY);
        deriveId(values, Media.GENRE, Media.GENRE_ID, Media.GENRE_KEY);
    }

    private void deriveId(ContentValues values, String nameColumn, String idColumn, String keyColumn) {
        if (!values.containsKey(nameColumn)) {
            return;
        }
        String name = values.getAsString(nameColumn);
        if (name == null) {
            values.putNull(idColumn);
            values.putNull(keyColumn);
            return;
        }
        String id = stringOf("SELECT " + idColumn + " FROM audio WHERE " + nameColumn + " = ? LIMIT 1", name);
        if (id == null) {
            id = stringOf("SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio");
        }
        values.put(idColumn, Long.parseLong(id));
        values.put(keyColumn, keyOf(name));
    }

    private void saveArtwork(long albumId, byte[] data, String mimeType) {
        if (stringOf("SELECT _data FROM album_art WHERE album_id = ?", String.valueOf(albumId)) != null) {
            return;
        }
        File folder = new File(getContext().getCacheDir(), "albumart");
        folder.mkdirs();
        File file = new File(folder, albumId + ("image/png".equals(mimeType) ? ".png" : ".jpg"));
        try {
            OutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put(Media.DATA, file.getAbsolutePath());
        helper.getWritableDatabase().insertOrThrow("album_art", null, values);
    }

    /**
     * Tells Robolectric's MediaPlayer (duration), MediaMetadataRetriever (tags) and
     * MediaExtractor (format) about the file, by its path and by its content Uri.
     */
    private void announce(long id, File file, FileInfo info) {
        if (!announced.add(id)) {
            return;
        }
        int duration = info.tags.getAsInteger(Media.DURATION);
        String uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id).toString();
        String mimeType = mimeOf(file.getName());
        Object[][] keys = {{Media.TITLE, MediaMetadataRetriever.METADATA_KEY_TITLE},
                {Media.ARTIST, MediaMetadataRetriever.METADATA_KEY_ARTIST},
                {Media.ALBUM, MediaMetadataRetriever.METADATA_KEY_ALBUM},
                {Media.ALBUM_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST},
                {Media.COMPOSER, MediaMetadataRetriever.METADATA_KEY_COMPOSER},
                {Media.GENRE, MediaMetadataRetriever.METADATA_KEY_GENRE},
                {Media.YEAR, MediaMetadataRetriever.METADATA_KEY_YEAR},
                {Media.TRACK, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER},
                {Media.DURATION, MediaMetadataRetriever.METADATA_KEY_DURATION}};
        for (String source : new String[]{file.getAbsolutePath(), uri}) {
            DataSource dataSource = DataSource.toDataSource(source);
            ShadowMediaPlayer.addMediaInfo(dataSource, new ShadowMediaPlayer.MediaInfo(duration, 0));
            ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mimeType);
            for (Object[] key : keys) {
                String value = info.tags.getAsString((String) key[0]);
                if (value != null) {
                    ShadowMediaMetadataRetriever.addMetadata(dataSource, (Integer) key[1], value);
                }
            }
            if (info.sampleRate > 0) {
                MediaFormat format = MediaFormat.createAudioFormat(mimeType, info.sampleRate, info.channels);
                format.setInteger(MediaFormat.KEY_BIT_RATE, info.bitRate);
                format.setLong(MediaFormat.KEY_DURATION, duration * 1000L);
                ShadowMediaExtractor.addTrack(dataSource, format, new byte[0]);
            }
        }
    }

    /**
     * The first column of the first row, or null when there is none.
     */
    private String stringOf(String sql, String... args) {
        return DatabaseUtils.stringForQuery(helper.getWritableDatabase(), "SELECT (" + sql + ")", args);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * A File in folder named name, or "name (1)", "name (2)"... when taken, as MediaStore does.
     */
    private static File freeFile(File folder, String name) {
        File file = new File(folder, name);
        String base = name.replaceFirst("\\.[^.]*$", "");
        String extension = name.substring(base.length());
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + " (" + i + ")" + extension);
        }
        return file;
    }

    /**
     * MediaStore's keys are made for sorting and grouping, not for reading: lower case, letters
     * and digits only.
     */
    private static String keyOf(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    private static String emptyToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static String leadingNumber(String value) {
        String digits = value == null ? "" : value.trim().replaceFirst("^(\\d+).*$", "$1");
        return digits.matches("\\d+") ? digits : null;
    }

    private static int channelCount(String channels) {
        String digits = leadingNumber(channels);
        return digits != null ? Integer.parseInt(digits) : "stereo".equalsIgnoreCase(channels) ? 2 : 1;
    }

    static String mimeOf(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        String[][] types = {{".mp3", "audio/mpeg"}, {".m4a", "audio/mp4"}, {".mp4", "audio/mp4"}, {".aac", "audio/aac"},
                {".ogg", "audio/ogg"}, {".oga", "audio/ogg"}, {".opus", "audio/ogg"}, {".flac", "audio/flac"},
                {".wav", "audio/x-wav"}, {".wma", "audio/x-ms-wma"}, {".aif", "audio/x-aiff"}, {".aiff", "audio/x-aiff"}};
        for (String[] type : types) {
            if (name.endsWith(type[0])) {
                return type[1];
            }
        }
        return null;
    }

    private static String extensionOf(String mimeType) {
        if (mimeType == null) {
            return "";
        }
        switch (mimeType) {
            case "audio/mpeg":
                return ".mp3";
            case "audio/mp4":
            case "audio/m4a":
            case "audio/aac":
                return ".m4a";
            case "audio/ogg":
                return ".ogg";
            case "audio/flac":
                return ".flac";
            case "audio/x-wav":
            case "audio/wav":
                return ".wav";
            default:
                return "";
        }
    }
}
