/*
 * Singleton cache that maps an int list type to a list of models, with file persistence for the
 * favourites type and a folder scan for ringtones. getCachedList and saveCachedList lock the store
 * and copy lists in and out. loadCachedList does its disk work without the lock and locks only to
 * store the result. scanRingtones reads the in-memory favourites entry to mark ringtones, so
 * favourites must be in memory before ringtones load for the marks to be right. isFavorite,
 * updateItemState, removeItem and createSection work only on lists the caller passes.
 */
package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbenor.smartmusicplayer.model.SectionModel;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.AbstractModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The app's cache of typed lists: 8 the favourite tracks (saved to a file), 12 the ringtones cut
 * into the SmartPlayer music folder, 14 all local tracks, or any list type a screen keeps.
 * Lists are handed out and taken in as copies, and all methods may run on any thread. A list kept
 * in the map is never changed, only replaced.
 */
public class FavoritesStore {
    /**
     * Gson JSON file in the app's private files directory that holds the favourite tracks.
     */
    private static final String FAVORITES_FILE = "favorites.json";

    private static FavoritesStore instance;

    private final Context context;
    /**
     * Every access happens under this store's lock, including the short put in loadCachedList and
     * the read in scanRingtones.
     */
    private final HashMap<Integer, ArrayList<Object>> lists = new HashMap<>();

    private FavoritesStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FavoritesStore getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesStore(context);
        }
        return instance;
    }

    /**
     * A copy of the list kept for the type, or null when none is loaded. The favourites (8) are
     * read from their file when they are not in memory, so every list can mark them.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> ArrayList<T> getCachedList(int type) {
        ArrayList<Object> list = lists.get(type);
        // Favourites load on demand the first time. A missing or unreadable file caches an empty
        // list, so the file is not read again until clearCache.
        if (list == null && type == 8) {
            list = readFavorites();
            lists.put(type, list);
        }
        // The copy is shallow: the models are shared with the cache, so setFavorite on a returned
        // item also changes the cached one.
        return list != null ? (ArrayList<T>) new ArrayList<>(list) : null;
    }

    /**
     * Keeps a copy of the list for the type; the favourites (8) are written to their file too.
     */
    public synchronized void saveCachedList(int type, ArrayList<?> list) {
        // Null drops the type from memory but leaves the favourites file as it was.
        if (list == null) {
            lists.remove(type);
            return;
        }
        lists.put(type, new ArrayList<>(list));
        if (type == 8) {
            // The file is written while the lock is held, so other callers wait for the disk
            // write.
            writeFavorites(list);
        }
    }

    /**
     * Loads the type into memory: 8 from the favourites file, 12 by scanning the ringtone folder.
     * Both give an empty list when there is nothing. Other types have nothing to load.
     */
    public void loadCachedList(Context context, int type) {
        // Reading and scanning run without the lock, so a slow scan does not block other callers.
        // The result replaces any list stored for the type in the meantime.
        ArrayList<Object> list = null;
        if (type == 8) {
            list = readFavorites();
        } else if (type == 12) {
            list = scanRingtones();
        }
        if (list != null) {
            synchronized (this) {
                lists.put(type, list);
            }
        }
    }

    /**
     * True when the list holds a model with the id. A null list holds nothing.
     */
    public boolean isFavorite(ArrayList<?> list, long id) {
        if (list != null) {
            for (Object item : list) {
                // Every element must be an AbstractModel; anything else makes the cast throw
                // ClassCastException.
                if (((AbstractModel) item).getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the favourite mark of the model with the id and returns its index, or -1 when the list
     * holds no such model.
     */
    public int updateItemState(ArrayList<?> list, long id, boolean favorite) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AbstractModel model = (AbstractModel) list.get(i);
                if (model.getId() == id) {
                    // Changes the model in place. For a list from getCachedList, this also changes
                    // the cached model it shares.
                    model.setFavorite(favorite);
                    // Stops at the first match, so a later model with the same id keeps its old
                    // mark.
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Removes every model with the id from the list.
     */
    public void removeItem(ArrayList<?> list, long id) {
        // Walks backwards, so removing at i does not shift elements still to be checked. A null
        // list throws here, unlike in the other helpers.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (((AbstractModel) list.get(i)).getId() == id) {
                list.remove(i);
            }
        }
    }

    /**
     * Drops the type from memory so that it loads afresh. The favourites file stays.
     */
    public synchronized void clearCache(int type) {
        lists.remove(type);
    }

    /**
     * Index sections of a list: the distinct upper-case first letters of the names in list order,
     * each with the position of the first item that starts with it.
     */
    public SectionModel createSection(ArrayList<TrackModel> list) {
        ArrayList<String> headers = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i).getName();
                // Null or empty names get no section.
                if (!TextUtils.isEmpty(name)) {
                    // Takes the whole first code point, so a character outside the BMP is not cut
                    // in half. toUpperCase uses the default locale.
                    String letter = new String(Character.toChars(name.codePointAt(0))).toUpperCase();
                    // Example: for Bob, alice, Ann, bee, the headers are B at 0 and A at 1; Ann
                    // and bee add nothing. Sections follow list order, not the alphabet.
                    if (!headers.contains(letter)) {
                        headers.add(letter);
                        positions.add(i);
                    }
                }
            }
        }
        return new SectionModel(headers.toArray(new String[0]), positions);
    }

    private ArrayList<Object> readFavorites() {
        ArrayList<Object> favorites = new ArrayList<>();
        File file = new File(context.getFilesDir(), FAVORITES_FILE);
        // With no file yet, the result is an empty list.
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                Type type = new TypeToken<ArrayList<TrackModel>>() {
                }.getType();
                // Gson gives null for an empty file, which the check below handles.
                ArrayList<TrackModel> tracks = new Gson().fromJson(reader, type);
                if (tracks != null) {
                    for (TrackModel track : tracks) {
                        // Everything in the file counts as a favourite, so the mark is set on load
                        // whatever the JSON holds.
                        track.setFavorite(true);
                        favorites.add(track);
                    }
                }
            } catch (Exception e) {
                // A read or parse failure leaves the list empty, because the loop runs only after
                // Gson has read the whole list.
                e.printStackTrace();
            }
        }
        return favorites;
    }

    private void writeFavorites(ArrayList<?> favorites) {
        File file = new File(context.getFilesDir(), FAVORITES_FILE);
        // Overwrites the whole file on each save, writing the list as the caller passed it.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(favorites, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The .m4a files the ringtone cutter wrote to Music/SmartPlayer, by name. A file's time of
     * change is its id.
     */
    private ArrayList<Object> scanRingtones() {
        ArrayList<Object> ringtones = new ArrayList<>();
        // Music/SmartPlayer on shared external storage.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "SmartPlayer");
        // listFiles gives null when the folder is missing or unreadable, which leads to an empty
        // list.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".m4a"));
        if (files != null) {
            // Sorted ignoring case, so b.m4a comes after A.m4a.
            Arrays.sort(files, (f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
            ArrayList<Object> favorites;
            // Uses only favourites already in memory and does not read the file, so unloaded
            // favourites leave every ringtone unmarked.
            synchronized (this) {
                favorites = lists.get(8);
            }
            for (File file : files) {
                String name = file.getName();
                // The title is the name without its 4-character .m4a suffix; for example, Tone
                // 1.m4a gives Tone 1. Files changed in the same millisecond get the same id.
                TrackModel track = new TrackModel(file.lastModified(), file.getAbsolutePath(), name.substring(0, name.length() - 4));
                // Opens a metadata retriever for each file, so the scan's cost grows with the
                // number of files.
                track.setDuration(readDuration(file));
                track.setFavorite(isFavorite(favorites, track.getId()));
                ringtones.add(track);
            }
        }
        return ringtones;
    }

    private long readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration comes as text in milliseconds. A missing value or any failure gives 0.
            if (!TextUtils.isEmpty(duration)) {
                return Long.parseLong(duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Wrapped so that an exception from release cannot escape the finally block and
            // discard the duration.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
