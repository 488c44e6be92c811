/*
 * Tests the search field, the sort dialog and pull-to-refresh on the shown list, both on a tab and
 * on a screen pushed from the folders tab. Each sort choice is checked twice: in the order of the
 * list and in the shared preferences, where the tab and the pushed screen keep separate keys.
 */
package com.ralbenor.smartmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CompoundButton;

import com.ralbenor.smartmusicplayer.db.PlaylistDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DatabaseProvider;
import unnamed.PlaylistModel;

/** Searching, sorting and refreshing the list shown. */
public class ListActionsTest extends ScreenBase {
    /**
     * The order expected when sorting by artist: Anna Berg's two songs first, in title order, then
     * Milo Grant, then The Lanterns.
     */
    static final String[] BY_ARTIST = {"Harbour Walk / Anna Berg", "Morning Light / Anna Berg", "Paper Boats / Milo Grant", "Copper Rain / The Lanterns"};

    Dialog sortDialog() {
        // The toolbar's filter action opens the sort dialog, which the shadow returns as the
        // latest dialog.
        click(activity.findViewById(R.id.action_filter));
        return ShadowDialog.getLatestDialog();
    }

    /** A submitted query filters the current tab; clearing it brings all back. */
    @Test
    public void searchFiltersAndClearRestores() {
        search("anna");
        shows("Harbour Walk / Anna Berg", "Morning Light / Anna Berg");
        // The first close tap clears the query; the second, on the empty field, closes the search,
        // and only then is the full list back.
        click(activity.searchView.findViewById(R.id.search_close_btn));
        click(activity.searchView.findViewById(R.id.search_close_btn));
        shows(SONGS);
    }

    /** A pick in the sort dialog re-sorts the list, closes the dialog and is remembered. */
    @Test
    public void sortByArtistIsRemembered() {
        Dialog dialog = sortDialog();
        click(dialog.findViewById(R.id.rb_sort_artist));
        shows(BY_ARTIST);
        assertFalse(dialog.isShowing());
        // The artist sort is stored as 2.
        assertEquals(2, prefs().getInt("track_filter_type", 0));
        // When the dialog is opened again, the stored choice is ticked.
        assertTrue(((CompoundButton) sortDialog().findViewById(R.id.rb_sort_artist)).isChecked());
    }

    /** A playlist saved meanwhile shows after a pull on the playlists tab. */
    @Test
    public void pullReloadsPlaylists() throws Exception {
        tab(1);
        shows("Most played");
        PlaylistDao dao = DatabaseProvider.getInstance(activity).getDatabase().playlistDao();
        // Room works off the main thread
        Thread insert = new Thread(() -> dao.insertPlaylist(new PlaylistModel(7, "Road Trip")));
        insert.start();
        // join() ensures the playlist is in the database before the pull starts.
        insert.join();
        // A downward drag from y 10 to y 600 on the list's parent makes the pull.
        drag((android.view.View) list().getParent(), 100, 10, 100, 600);
        shows("Most played", "Road Trip / 0 songs");
    }

    void openMusicFolder() {
        tab(5);
        tapRow("media");
        shows(SONGS);
    }

    /** On a pushed screen the query filters that screen. */
    @Test
    public void searchOnPushedScreenFiltersIt() {
        openMusicFolder();
        search("paper");
        shows("Paper Boats / Milo Grant");
    }

    /** A pushed screen is sorted under its own setting, not the tab's. */
    @Test
    public void detailSortKeepsItsOwnSetting() {
        openMusicFolder();
        click(sortDialog().findViewById(R.id.rb_sort_artist));
        shows(BY_ARTIST);
        // The pushed screen writes d_track_filter_type and leaves the tab's key unset.
        assertEquals(2, prefs().getInt("d_track_filter_type", 0));
        assertFalse(prefs().contains("track_filter_type"));
    }

    /** Unticking ascending reverses the order. */
    @Test
    public void descendingReversesOrder() {
        click(sortDialog().findViewById(R.id.cb_ascending));
        // SONGS in reverse order.
        shows(SONGS[3], SONGS[2], SONGS[1], SONGS[0]);
        assertFalse(prefs().getBoolean("track_ascending_type", true));
    }
}
