/*
 * Static checks of the running SDK level against fixed release codes; isScopedStorage and
 * canReadMedia both reduce to the Android 10 check, so those three always agree.
 */
package unnamed;

import android.os.Build;

/**
 * Android version checks.
 */
public class PermissionHelper {

    public static boolean isLollipop() {
        // Each check is at-least, so it stays true on every later release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroid10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * From Android 10 the media store gives relative folders instead of file paths.
     */
    public static boolean isScopedStorage() {
        return isAndroid10();
    }

    /**
     * A local track plays through its media store Uri when file paths are not readable.
     */
    public static boolean canReadMedia() {
        return isScopedStorage();
    }
}
