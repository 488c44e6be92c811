/*
 * Static helpers that turn counts and millisecond durations into display text.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * Text formatting.
 */
public class StringHelper {

    /**
     * Formats count with the singular string for 1 and the plural string otherwise.
     */
    public static String formatQuantity(Context context, long count, int singularRes, int pluralRes) {
        // Only a count of exactly 1 takes the singular string; 0 and 2 both use the plural. The
        // chosen string is formatted with the count, so a plural of "%d songs" and a count of 2
        // give "2 songs".
        return String.format(context.getString(count == 1 ? singularRes : pluralRes), count);
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour.
     */
    public static String formatDuration(long ms) {
        // Integer division truncates. For example, 3,725,000 ms is 3725 s: that is 1 hour with 125
        // s left, which gives 2 minutes and 5 seconds and prints "1:02:05". 59,999 ms truncates to
        // 59 s and prints "00:59".
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
