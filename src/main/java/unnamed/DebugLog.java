/*
 * Thin wrapper that forwards debug messages to android.util.Log.d under the given tag.
 */
package unnamed;

import android.util.Log;

/**
 * Debug logging.
 */
public class DebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
