package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * View helpers.
 */
public class ViewHelper {

    public static void setElevation(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }
}
