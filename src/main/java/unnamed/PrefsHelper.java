/*
 * Wraps the default SharedPreferences of the given context in static getters and putters, so every
 * caller reads and writes one shared store under these key names. Writes use apply(), which
 * updates the in-memory values at once and saves to disk in the background, so a later get in the
 * same process already sees the new value. The theme keys and the premium rank key are the ones
 * other code reads back by name, for example "start" and "end" for the background gradient.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralbenor.smartmusicplayer.model.ThemeModel;

/**
 * Reads and writes the app's settings in the default SharedPreferences.
 */
public class PrefsHelper {
    // the saved theme: its id and its two gradient colours
    public static final String KEY_THEME_ID = "theme_id";
    public static final String KEY_THEME_START = "start";
    public static final String KEY_THEME_END = "end";
    // the premium rank bought, 0 for none
    public static final String KEY_MEMBER_TYPE = "member_type";

    /**
     * Looked up on every call; the class keeps no Context or preferences object in a field.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * An unset key reads as 0, which is why getMemberType reports no premium before any purchase
     * has been stored.
     */
    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    /**
     * Stores the theme's id and colours, which setupBackground reads back as "start" and "end".
     */
    public static void saveTheme(Context context, ThemeModel theme) {
        // One editor carries all three keys, so a single apply() stores the id and both colours
        // together rather than one by one.
        getPrefs(context).edit()
                .putInt(KEY_THEME_ID, theme.getId())
                .putString(KEY_THEME_START, theme.getStart())
                .putString(KEY_THEME_END, theme.getEnd())
                .apply();
    }

    /**
     * The premium rank bought (1 to 3), or 0 when none was.
     */
    public static int getMemberType(Context context) {
        return getInt(context, KEY_MEMBER_TYPE);
    }
}
