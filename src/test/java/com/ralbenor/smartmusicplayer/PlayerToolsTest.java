/*
 * Robolectric tests for the playing queue and the tools around the player: playing an artist's
 * songs, adding to the queue, reordering and removing queue rows, the panel's options sheet, the
 * sleep timer and the equalizer screen. Tests act on the UI, then read the result from pm (queue
 * order, current track, playing state), from preferences or from the views. queue turns the
 * playlist into names so its order compares with a plain list; menu opens a row's options and pick
 * chooses an item, and queueList finds whichever RecyclerView of the panel's drag-drop pager is
 * shown.
 */
package com.ralbenor.smartmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PrefsHelper;

/** Playing lists and queues, track options, sleep timer and equalizer. */
public class PlayerToolsTest extends PlayerBase {

    /**
     * Names of the queued tracks in queue order, in a new list each call so it compares directly
     * with Arrays.asList.
     */
    List<String> queue() {
        List<String> names = new ArrayList<>();
        pm.getPlaylist().forEach(track -> names.add(track.getName()));
        return names;
    }

    void menu(String title) {
        // Finds the row text, goes to the clickable view that holds it and taps that row's own
        // menu button.
        tap(clickable(text(list(), title)).findViewById(R.id.btn_menu));
    }

    RecyclerView queueList() {
        // The panel's pager can hold more than one RecyclerView; only the one shown is the queue.
        return (RecyclerView) find(panel(R.id.view_pager_drag_drop), v -> v instanceof RecyclerView && v.isShown());
    }

    @Test
    public void playAllQueuesTheArtistsSongs() {
        TabLayout tabs = (TabLayout) find(activity.getWindow().getDecorView(), v -> v instanceof TabLayout);
        // Tab 3 lists the artists, Anna Berg among them.
        tap(tabs.getTabAt(3).view);
        until(() -> drawn() && text(list(), "Anna Berg") != null);
        tap(list(), "Anna Berg");
        until(() -> text(list(), activity.getString(R.string.title_play_all)) != null);
        tap(list(), activity.getString(R.string.title_play_all));
        until(pm::isPlaying);
        // Only Anna Berg's two songs are queued, in the order listed.
        assertEquals(Arrays.asList("Harbour Walk", "Morning Light"), queue());
    }

    @Test
    public void addToQueueStartsAnIdlePlayerAndPlayNextGoesAfterTheCurrentTrack() {
        // Nothing plays yet, so adding Morning Light to the queue also starts it.
        menu("Morning Light");
        pick(R.string.title_add_queue);
        assertEquals(activity.getString(R.string.info_added_success), ShadowToast.getTextOfLatestToast());
        until(() -> "Morning Light".equals(playing()));
        menu("Copper Rain");
        pick(R.string.title_add_queue);
        menu("Paper Boats");
        pick(R.string.title_play_next);
        // Play next puts Paper Boats straight after the playing Morning Light, ahead of Copper
        // Rain queued earlier.
        assertEquals(Arrays.asList("Morning Light", "Paper Boats", "Copper Rain"), queue());
    }

    @Test
    public void queueListPlaysReordersAndRemoves() {
        playExpanded("Copper Rain");
        touch(panel(R.id.btn_list_play));
        // Waits until all 4 queue rows are laid out before touching them.
        until(() -> drawn() && queueList() != null && queueList().getChildCount() == 4);
        tap(queueList(), "Morning Light");
        until(() -> "Morning Light".equals(playing()));
        RecyclerView rows = queueList();
        View handle = rows.getChildAt(0).findViewById(R.id.btn_drag);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // Dragging the first row's handle to just below the third row moves Copper Rain from first
        // to third: Copper Rain, Harbour Walk, Morning Light, Paper Boats becomes Harbour Walk,
        // Morning Light, Copper Rain, Paper Boats.
        drag(rows, x, rows.getChildAt(0).getHeight() / 2f, x, rows.getChildAt(2).getBottom() + 10);
        assertEquals(Arrays.asList("Harbour Walk", "Morning Light", "Copper Rain", "Paper Boats"), queue());
        ViewPager artwork = (ViewPager) panel(R.id.view_pager_playing);
        // Artwork page 0 now stands for Harbour Walk, the new first entry, so choosing it plays
        // that track.
        artwork.setCurrentItem(0);
        until(() -> "Harbour Walk".equals(playing()));
        View last = rows.getChildAt(3);
        float y = last.getTop() + last.getHeight() / 2f;
        // A swipe to the right edge across the last row removes Paper Boats; both the queue and
        // the artwork pager shrink to 3.
        drag(rows, rows.getWidth() / 3f, y, rows.getWidth() - 1, y);
        until(() -> pm.getPlaylist().size() == 3 && artwork.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Harbour Walk", "Morning Light", "Copper Rain"), queue());
    }

    @Test
    public void panelOptionsGoToTheTracksAlbum() {
        playExpanded("Harbour Walk");
        touch(panel(R.id.btn_menu));
        // The options open as a dialog, and its decor view is searched for each item's text.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int item : new int[]{R.string.title_go_to_artist, R.string.title_set_as_ringtone,
                R.string.title_set_as_notification, R.string.title_song_info, R.string.title_share}) {
            assertNotNull(text(sheet, activity.getString(item)));
        }
        // The album name is read while the track is still current, before going to it.
        String album = ((TrackModel) pm.getCurrentModel()).getAlbum();
        pick(R.string.title_go_to_album);
        // Going to the album collapses the panel and shows the album, which includes the track.
        until(() -> !activity.playerPanelController.isExpanded() && text(list(), album) != null);
        assertNotNull(text(list(), "Harbour Walk"));
    }

    @Test
    public void sleepTimerShowsTimeLeftAndStopsPlayback() {
        playExpanded("Copper Rain");
        tap(panel(R.id.btn_clock));
        // The timer choice is matched by the same text the list shows, built from
        // format_sleep_minutes with 5.
        pick(String.format(activity.getString(R.string.format_sleep_minutes), 5));
        TextView left = (TextView) panel(R.id.tv_sleep_timer);
        until(left::isShown);
        assertEquals("05:00", left.getText().toString());
        // 301 is one past the 300 seconds of 05:00, so the timer has run out: no service, nothing
        // playing, no current track, and the countdown hidden while keeping its space.
        fastForward(301);
        assertNull(phone.services.get(SmartMusicService.class));
        assertFalse(pm.isPlaying());
        assertNull(pm.getCurrentModel());
        assertEquals(View.INVISIBLE, left.getVisibility());
    }

    @Test
    public void equalizerShowsTheBandsAndKeepsItsSetting() {
        play("Copper Rain");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_equalizer, 0);
        // The drawer item starts the equalizer by intent; the test takes that intent and builds
        // the screen from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        SmartEqualizerActivity screen = Robolectric.buildActivity(SmartEqualizerActivity.class, started).setup().get();
        // the phone's equalizer: 5 bands
        assertEquals(5, ((ViewGroup) screen.findViewById(R.id.layout_bands)).getChildCount());
        CompoundButton on = screen.findViewById(R.id.switch_equalizer);
        // Off at first; a tap saves eq_enabled as true.
        assertFalse(on.isChecked());
        tap(on);
        assertTrue(PrefsHelper.getBoolean(screen, "eq_enabled"));
        tap(screen.findViewById(R.id.btn_back));
        assertTrue(screen.isFinishing());
        // A fresh screen from the same intent reads the saved setting back and starts with the
        // switch on.
        screen = Robolectric.buildActivity(SmartEqualizerActivity.class, started).setup().get();
        assertTrue(((CompoundButton) screen.findViewById(R.id.switch_equalizer)).isChecked());
    }
}
