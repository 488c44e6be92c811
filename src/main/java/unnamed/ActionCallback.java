/*
 * A single callback with no arguments, which other code calls later to run a deferred action.
 */
package unnamed;

/**
 * An action run later, e.g. after a dialog button.
 */
public interface ActionCallback {

    void onAction();
}
