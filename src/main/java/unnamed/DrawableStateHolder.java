package unnamed;

/**
 * Drawable states for refreshing vector drawables: STATE_EMPTY is set on a drawable whose state
 * is empty and STATE_NOT_EMPTY on one whose state is not, so each differs from the current one.
 */
public interface DrawableStateHolder {

    int[] STATE_EMPTY = {android.R.attr.state_checked};

    int[] STATE_NOT_EMPTY = {};
}
