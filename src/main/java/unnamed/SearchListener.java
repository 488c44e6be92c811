/*
 * Callback set for the search view's open, submit, clear and text-change events.
 */
package unnamed;

/**
 * Events from the toolbar search view.
 */
public interface SearchListener {

    void onSearchOpened();

    void onSearchSubmitted(String query);

    void onSearchCleared();

    void onSearchTextChanged(String newText);
}
