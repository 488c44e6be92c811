/*
 * Shared constant state arrays. As interface fields they are implicitly public, static and final,
 * though their elements could still be changed.
 */
package unnamed;

/**
 * Drawable states for refreshing vector drawables: STATE_CHECKED is set on a drawable whose state
 * is empty and STATE_NONE on one whose state is not, so each differs from the current one.
 */
public interface DrawableStateHolder {

    int[] STATE_CHECKED = {android.R.attr.state_checked};

    int[] STATE_NONE = {};
}
