/*
 * Singleton holder that builds the Room database lazily and can tear itself down. getInstance and
 * dropInstance lock the class, while getDatabase and close lock the holder. close closes the
 * database, clears the field and then removes this holder from the static slot. A caller still
 * holding the old provider would therefore build a new database on its next getDatabase.
 */
package unnamed;

import android.content.Context;

import androidx.room.Room;

import com.ralbenor.smartmusicplayer.db.AppDatabase;

/**
 * Holds the one AppDatabase of the app. The database is built on the first getDatabase call;
 * close closes it and drops this holder, so the next getInstance starts afresh.
 */
public class DatabaseProvider {
    private static final String DATABASE_NAME = "smart_music.db";

    private static DatabaseProvider instance;

    private final Context context;
    private AppDatabase database;

    private DatabaseProvider(Context context) {
        // Keeps the application context, so the long-lived singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DatabaseProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseProvider(context);
        }
        return instance;
    }

    public synchronized AppDatabase getDatabase() {
        if (database == null) {
            // Room opens the file only when it is first used; building here does no disk work on
            // its own.
            database = Room.databaseBuilder(context, AppDatabase.class, DATABASE_NAME).build();
        }
        return database;
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        dropInstance(this);
    }

    private static synchronized void dropInstance(DatabaseProvider provider) {
        // Clears the slot only if it still holds this provider, so closing an old provider cannot
        // drop a newer one created after it.
        if (instance == provider) {
            instance = null;
        }
    }
}
