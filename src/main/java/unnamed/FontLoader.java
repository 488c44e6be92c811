/*
 * Process-wide cache of typefaces keyed by font resource id, filled on first request under the
 * class lock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads font resources once and keeps them. A font that can't be loaded gives null.
 */
public class FontLoader {

    private static final SparseArray<Typeface> fonts = new SparseArray<>();

    public static synchronized Typeface getFont(Context context, int fontRes) {
        Typeface typeface = fonts.get(fontRes);
        if (typeface == null) {
            try {
                typeface = ResourcesCompat.getFont(context, fontRes);
                // Only fonts that loaded are cached, so a font that failed is tried again on every
                // call.
                if (typeface != null) {
                    fonts.put(fontRes, typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }
}
