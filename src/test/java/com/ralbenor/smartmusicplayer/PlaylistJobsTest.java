/*
 * Robolectric tests of the playlists tab: the four smart tiles, saved playlists with their track
 * counts, and creating, renaming, deleting, playing, adding to and removing from playlists. before
 * writes two playlists into the database through bg before the app starts, and stored reads them
 * back the same way, so each test can compare what the screen shows with what was saved. Most
 * steps open a row's options with option, answer the dialog that follows, then wait for the list
 * or a toast to change.
 */
package com.ralbenor.smartmusicplayer;

import com.ralbenor.smartmusicplayer.db.PlaylistTrackEntity;
import com.ralbenor.smartmusicplayer.model.TrackModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlaybackManager;
import unnamed.PlaylistModel;
import unnamed.TrackEntity;

import static com.afollestad.materialdialogs.DialogAction.NEGATIVE;
import static com.afollestad.materialdialogs.DialogAction.POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The playlists tab, its smart lists and the playlist actions. */
public class PlaylistJobsTest extends LibraryScreen {

    /** Saved before the app starts: "Road" with Paper Boats then Copper Rain, and "Empty". */
    @Override
    void before() throws Exception {
        // The tracks are built first and stored with positions 0 and 1, which gives Road the order
        // Paper Boats then Copper Rain.
        TrackModel[] tracks = {track("Paper Boats"), track("Copper Rain")};
        bg(() -> {
            // Ids 1 and 2 are fixed here; the delete test counts the links of id 1.
            db().playlistDao().insertPlaylist(new PlaylistModel(1, "Road"));
            db().playlistDao().insertPlaylist(new PlaylistModel(2, "Empty"));
            for (int i = 0; i < tracks.length; i++) {
                // Each track is stored before the link row that names it by id.
                db().trackDao().insertTrack(tracks[i].toEntity());
                db().playlistTrackDao().insertPlaylistTrack(new PlaylistTrackEntity(1, tracks[i].getId(), i));
            }
            // The block returns null only because bg expects a value back.
            return null;
        });
    }

    void playlists() {
        tab(1);
        // Road appears only once the saved playlists have loaded below the tiles.
        until(() -> row("Road") != null);
    }

    /** The saved playlists as name:count. */
    String stored() {
        List<String> rows = new ArrayList<>();
        for (PlaylistModel p : bg(() -> db().playlistDao().getAll())) {
            // Each playlist as name:count from the saved count, which gives [Road:2, Empty:0]
            // right after before.
            rows.add(p.getName() + ":" + p.getNumberTrack());
        }
        return rows.toString();
    }

    @Test
    public void tabShowsTilesThenSavedPlaylistsWithCounts() {
        playlists();
        for (int tile : new int[]{R.string.title_most_played, R.string.title_recently_added,
                R.string.title_recently_played, R.string.title_my_favorites}) {
            assertNotNull(find(list(), s(tile)));
        }
        assertEquals(asList("Road", "Empty"), names());
        // Zero and two tracks read as songs; one reads as song, as the later tests show.
        assertEquals("2 songs", sub("Road"));
        assertEquals("0 songs", sub("Empty"));
    }

    @Test
    public void tappingAPlaylistShowsItsSongs() {
        playlists();
        tap(row("Road"), "Road");
        until(() -> row("Copper Rain") != null);
        assertEquals(asList("Paper Boats", "Copper Rain"), names());
        assertNotNull(find(list(), "2 songs"));
    }

    /** Plays the track from All songs until the service's start is recorded, then folds the player. */
    void play(String title) {
        tab(0);
        tap(row(title), title);
        // Waits for the panel to open and for the newest history entry to be this track; an empty
        // history gives null, which never equals the title.
        until(() -> a.playerPanelController.isExpanded() && title.equals(bg(() -> {
            List<TrackEntity> recent = db().trackDao().getRecent(1);
            return recent.isEmpty() ? null : recent.get(0).getName();
        })));
        // Folds the player so the next tap reaches the song list.
        back();
    }

    /** History is recorded as tracks start playing */
    @Test
    public void smartListsShowWhatTheirTitlesSay() {
        // Paper Boats plays twice, Copper Rain and Harbour Walk once each, Morning Light not at
        // all.
        for (String title : asList("Paper Boats", "Copper Rain", "Paper Boats", "Harbour Walk")) {
            play(title);
        }
        playlists();
        tap(list(), s(R.string.title_most_played));
        until(() -> row("Harbour Walk") != null);
        // Paper Boats, played twice, leads most played; Morning Light, never played, is left out.
        assertEquals(asList("Paper Boats", "Harbour Walk", "Copper Rain"), names());
        back();
        tap(list(), s(R.string.title_recently_played));
        until(() -> row("Harbour Walk") != null);
        // Ordered by last start: Harbour Walk, then Paper Boats, whose second play came after
        // Copper Rain, then Copper Rain.
        assertEquals(asList("Harbour Walk", "Paper Boats", "Copper Rain"), names());
        back();
        tap(list(), s(R.string.title_recently_added));
        until(() -> row("Morning Light") != null);
        // Recently added lists all 4 tracks, Morning Light included.
        assertEquals(4, names().size());
    }

    @Test
    public void createAsksANameAndRefusesAnEmptyOne() {
        playlists();
        tap(list(), s(R.string.title_create_playlist));
        // A name made of one space is refused as empty, and the later stored check shows nothing
        // was saved for it.
        answer(" ", POSITIVE);
        assertEquals(s(R.string.info_empty), toast());
        tap(list(), s(R.string.title_create_playlist));
        answer("Night", POSITIVE);
        until(() -> row("Night") != null);
        assertEquals("0 songs", sub("Night"));
        // The new playlist is saved after the ones from before, with 0 songs.
        assertEquals("[Road:2, Empty:0, Night:0]", stored());
    }

    @Test
    public void renameKeepsTheSongs() {
        playlists();
        option("Road", R.string.title_rename_playlist);
        answer("Coast", POSITIVE);
        until(() -> row("Coast") != null);
        assertEquals(s(R.string.info_save_all_done), toast());
        assertEquals("2 songs", sub("Coast"));
        // The rename keeps both tracks, and the saved count stays 2.
        assertEquals("[Coast:2, Empty:0]", stored());
    }

    @Test
    public void deleteOnlyAfterConfirm() {
        playlists();
        option("Road", R.string.title_delete_playlist);
        // Cancelling deletes nothing; 300 of phone time passes so a deletion would have had time
        // to land before the check.
        answer(null, NEGATIVE);
        phone.pass(300);
        assertEquals("[Road:2, Empty:0]", stored());
        option("Road", R.string.title_delete_playlist);
        answer(null, POSITIVE);
        until(() -> row("Road") == null);
        assertEquals("[Empty:0]", stored());
        // Deleting also removes Road's track links, not just its playlist row.
        assertEquals(0, (int) bg(() -> db().playlistTrackDao().countTracks(1)));
    }

    /** Play all plays the playlist; an empty playlist offers no "Play all" */
    @Test
    public void playAllPlaysThePlaylistFromItsFirstSong() {
        playlists();
        // The empty playlist's menu offers no Play all.
        click(row("Empty"), R.id.btn_menu);
        assertNull(find(dialog(), s(R.string.title_play_all)));
        option("Road", R.string.title_play_all);
        // Playback starts at Paper Boats, position 0, and the queue is the playlist in position
        // order.
        until(() -> find(a.findViewById(R.id.layout_small_control), "Paper Boats") != null);
        assertEquals(track("Paper Boats"), PlaybackManager.getInstance().getCurrentModel());
        assertEquals(asList(track("Paper Boats"), track("Copper Rain")), PlaybackManager.getInstance().getPlaylist());
    }

    @Test
    public void addTrackToAPickedPlaylist() {
        option("Harbour Walk", R.string.title_add_playlist);
        tap(dialog(), "Road");
        until(() -> s(R.string.info_added_success).equals(toast()));
        // The track is added to Road, taking its saved count from 2 to 3, and the tab's sub text
        // follows.
        assertEquals("[Road:3, Empty:0]", stored());
        playlists();
        assertEquals("3 songs", sub("Road"));
    }

    /** Plays Harbour Walk, closes the player and opens "Road". */
    void openRoadWhilePlaying() {
        tap(row("Harbour Walk"), "Harbour Walk");
        until(() -> a.playerPanelController.isExpanded());
        back();
        playlists();
        tap(row("Road"), "Road");
        until(() -> row("Copper Rain") != null);
    }

    /** Opens the player from its mini bar and adds the playing track to "Road". */
    void addPlayingToRoad() {
        // Opens the panel from the mini bar; its add-to-playlist button then adds the playing
        // Harbour Walk.
        a.findViewById(R.id.layout_small_control).performClick();
        until(() -> a.playerPanelController.isExpanded());
        click(a.findViewById(R.id.fragment_drag_drop), R.id.btn_add_playlist);
        tap(dialog(), "Road");
    }

    /** Adding from the player: the open playlist shows the track and its new count */
    @Test
    public void addingFromThePlayerShowsInTheOpenPlaylist() {
        openRoadWhilePlaying();
        addPlayingToRoad();
        // Closing the panel shows Road again, now listing Harbour Walk with 3 songs.
        back();
        until(() -> row("Harbour Walk") != null);
        assertNotNull(find(list(), "3 songs"));
    }

    /** Adding from the player into an open playlist whose search had left it empty */
    @Test
    public void addingFromThePlayerShowsInAPlaylistASearchEmptied() {
        openRoadWhilePlaying();
        a.searchView.setIconified(false);
        // Searching harbour inside Road hides both of its rows, as neither track name holds that
        // word.
        a.searchView.setQuery("harbour", true);
        until(() -> row("Copper Rain") == null);
        addPlayingToRoad();
        // After the panel closes with its button, the list shows Harbour Walk, which now matches
        // inside Road.
        click(a.findViewById(R.id.fragment_drag_drop), R.id.btn_close);
        until(() -> row("Harbour Walk") != null);
    }

    /** A track already in the playlist is refused; the picker's first row creates one */
    @Test
    public void addingTwiceIsRefusedAndThePickerCanCreate() {
        option("Paper Boats", R.string.title_add_playlist);
        tap(dialog(), "Road");
        // Paper Boats is already in Road, so the add is refused with info_already_in_playlist and
        // Road stays at 2.
        until(() -> s(R.string.info_already_in_playlist).equals(toast()));
        option("Paper Boats", R.string.title_add_playlist);
        // Choosing create in the picker names a new playlist and adds the track to it, so Solo
        // starts with 1.
        tap(dialog(), s(R.string.title_create_playlist));
        answer("Solo", POSITIVE);
        until(() -> s(R.string.info_added_success).equals(toast()));
        assertEquals("[Road:2, Empty:0, Solo:1]", stored());
        playlists();
        assertEquals("1 song", sub("Solo"));
    }

    @Test
    public void removeFromTheOpenPlaylist() {
        playlists();
        tap(row("Road"), "Road");
        until(() -> row("Paper Boats") != null);
        option("Paper Boats", R.string.title_remove_from_playlist);
        until(() -> row("Paper Boats") == null);
        // Removing gives info_deleted_success, and the open list keeps only Copper Rain.
        assertEquals(s(R.string.info_deleted_success), toast());
        assertEquals(asList("Copper Rain"), names());
        assertNotNull(find(list(), "1 song"));
        back();
        // Back on the tab the count reads 1 song, and the saved count has dropped to 1 as well.
        assertEquals("1 song", sub("Road"));
        assertEquals("[Road:1, Empty:0]", stored());
    }
}
