/*
 * Drives the main screen through the inherited tap, wait and lookup helpers to check browsing by
 * artist and album, back navigation with its titles, favourites from rows, the player and the
 * drawer, the ringtone list and the choice of theme. Each test acts as a user would, waits with
 * until() for the screen to change, and then asserts on visible row texts, toasts, saved
 * preferences or view backgrounds. The favourites and restart tests call end() and start() to
 * check that saved state outlives the screen.
 */
package com.ralbenor.smartmusicplayer;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.like.LikeButton;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import unnamed.FavoritesStore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Artist albums, jumps from a track, favourites, ringtones and themes. */
public class BrowseJobsTest extends LibraryScreen {

    /** An artist's albums; an album of the grid opens its songs */
    @Test
    public void artistMenuShowsThatArtistsAlbums() {
        // The artist row's option sheet opens a list with only that artist's single album, whose
        // subtitle counts its two tracks in the plural form.
        tab(3);
        until(() -> row("Anna Berg") != null);
        option("Anna Berg", R.string.title_show_album_artist);
        until(() -> row("First Light") != null);
        assertEquals(asList("First Light"), names());
        assertEquals("2 songs", sub("First Light"));
        // Opening the album replaces the album list with its track list, which holds exactly two
        // rows.
        tap(row("First Light"), "First Light");
        until(() -> row("Harbour Walk") != null);
        assertEquals(2, names().size());
    }

    @Test
    public void trackJumpsToItsAlbumAndToItsArtist() {
        option("Morning Light", R.string.title_go_to_album);
        until(() -> row("Harbour Walk") != null);
        assertNotNull(find(list(), "First Light"));
        // The album screen names its album and lists its two tracks.
        assertEquals(2, names().size());
        // the album's own tracks offer the artist but not the album again
        click(row("Harbour Walk"), R.id.btn_menu);
        assertNull(find(dialog(), s(R.string.title_go_to_album)));
        // Going to the artist from inside the album ends on a list of two names that includes the
        // artist.
        tap(dialog(), s(R.string.title_go_to_artist));
        until(() -> find(list(), "Anna Berg") != null);
        assertEquals(2, names().size());
    }

    /** Back shows the screen below under its title, and Share again once My ringtones is closed */
    @Test
    public void backRestoresTheTitleAndShareOfTheScreenBelow() {
        option("Morning Light", R.string.title_go_to_album);
        until(() -> row("Harbour Walk") != null);
        option("Harbour Walk", R.string.title_go_to_artist);
        // Each back pops one pushed screen and restores its title: first the album's title, then
        // the root "Music" title.
        back();
        assertEquals("First Light", a.getSupportActionBar().getTitle());
        back();
        assertEquals("Music", a.getSupportActionBar().getTitle());
        // My ringtones hides Share; closing it with back must show the item again.
        drawer(R.id.action_my_ringtone);
        back();
        assertTrue(a.optionsMenu.findItem(R.id.action_share).isVisible());
    }

    @Test
    public void myFavouritesFromTheDrawerAndTheTile() {
        drawer(R.id.action_my_favorite);
        // With nothing saved, the favourites screen shows its empty message.
        until(() -> find(a.getTopFragment().getView(), s(R.string.title_no_song_favorite)) != null);
        back();
        // Seeds list 8 of the favourites store directly, the same list the heart buttons write to,
        // as the reload at the end of the next test shows, so the tile has something to show.
        a.cacheHelper.saveCachedList(8, new ArrayList<>(asList(track("Copper Rain"))));
        tab(1);
        tap(list(), s(R.string.title_my_favorites));
        until(() -> row("Copper Rain") != null);
        assertEquals(asList("Copper Rain"), names());
    }

    /**
     * The like button inside the row with that title.
     */
    LikeButton heart(String title) {
        return row(title).findViewById(R.id.btn_favourite);
    }

    @Test
    public void heartsInRowsAndPlayerToggleTheSavedFavourites() throws Exception {
        // Liking from a row and liking from the expanded player both toast the add message; the
        // player heart gets 100 ms before its toast is checked.
        heart("Paper Boats").performClick();
        assertEquals(s(R.string.info_add_song_favorite), toast());
        tap(row("Copper Rain"), "Copper Rain");
        until(() -> a.playerPanelController.isExpanded());
        View player = a.findViewById(R.id.fragment_drag_drop);
        player.findViewById(R.id.btn_favourite).performClick();
        phone.pass(100);
        assertEquals(s(R.string.info_add_song_favorite), toast());
        back();
        // Once the player is closed, the Copper Rain row's heart must turn liked, so a like made
        // in the player reaches the list rows.
        until(() -> heart("Copper Rain").isLiked());
        drawer(R.id.action_my_favorite);
        until(() -> row("Copper Rain") != null);
        heart("Paper Boats").performClick();
        // On the favourites screen an unlike removes the row itself, not only its heart state.
        until(() -> row("Paper Boats") == null);
        assertEquals(s(R.string.info_remove_song_favorite), toast());
        // a new load of the store reads the saved list back
        end();
        // A fresh load after end() must hold only Copper Rain, which shows that both the add from
        // the player and the removal of Paper Boats were saved.
        FavoritesStore store = FavoritesStore.getInstance(phone.app);
        store.loadCachedList(phone.app, 8);
        assertEquals(asList(track("Copper Rain")), store.getCachedList(8));
    }

    /** The lists mark the saved favourites when the app starts again */
    @Test
    public void savedFavouritesShowAfterARestart() throws Exception {
        // The like must survive end() and start() and mark the row again once the list loads.
        heart("Morning Light").performClick();
        end();
        start();
        until(() -> heart("Morning Light").isLiked());
    }

    @Test
    public void myRingtonesListsTheM4aFilesOfSmartPlayer() throws Exception {
        // Of the three files placed in this folder under the public Music directory, only the two
        // .m4a files are listed. They appear without their extension and in alphabetical order,
        // Alarm before Bell even though Bell was created first, and the count reads "2 ringtones".
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "SmartPlayer");
        folder.mkdirs();
        for (String name : asList("Bell.m4a", "Alarm.m4a", "Song.mp3")) {
            new File(folder, name).createNewFile();
        }
        drawer(R.id.action_my_ringtone);
        until(() -> row("Bell") != null);
        assertEquals(asList("Alarm", "Bell"), names());
        assertNotNull(find(list(), "2 ringtones"));
    }

    @Test
    public void themePickRecoloursTheScreenAndIsSaved() {
        drawer(R.id.action_themes);
        until(() -> row("Ocean") != null);
        // Purple is the selected theme before any choice is made.
        assertTrue(row("Purple").findViewById(R.id.tv_selected).isShown());
        tap(row("Ocean"), "Ocean");
        // Tapping Ocean saves its colours under the "start" and "end" keys that
        // PrefsHelper.saveTheme writes. The window and small-control backgrounds become gradients
        // of those two colours in that order, and the selected mark moves from Purple to Ocean.
        assertEquals("#2b86c5", PreferenceManager.getDefaultSharedPreferences(a).getString("start", null));
        assertEquals("#1a2a6c", PreferenceManager.getDefaultSharedPreferences(a).getString("end", null));
        int[] colors = {Color.parseColor("#2b86c5"), Color.parseColor("#1a2a6c")};
        assertArrayEquals(colors, ((GradientDrawable) a.getWindow().getDecorView().getBackground()).getColors());
        assertArrayEquals(colors, ((GradientDrawable) a.findViewById(R.id.layout_small_control).getBackground()).getColors());
        assertTrue(row("Ocean").findViewById(R.id.tv_selected).isShown());
        assertFalse(row("Purple").findViewById(R.id.tv_selected).isShown());
    }
}
