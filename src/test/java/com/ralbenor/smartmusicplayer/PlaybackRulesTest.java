/*
 * Checks the PlaybackManager's queue rules directly, then uses the shadowed media player to check
 * how the music service plays, ends, stops and sleeps. Queue tests build tracks 1 to 4 and read
 * the queue back as ids, together with the current track's id. Service tests tap songs on the
 * screen and wait until the shadow player plays a given track.
 */
package com.ralbenor.smartmusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

/** The rules the player jobs rest on: the play queue, the music service's paths. */
public class PlaybackRulesTest extends PlayerBase {

    /** Queues tracks 1 to 4 with track current as the current one. */
    ArrayList<YPYMusicModel> queue(int current) {
        ArrayList<YPYMusicModel> tracks = new ArrayList<>();
        for (int id = 1; id <= 4; id++) {
            // Each track gets its id, the path /id and the name tid, so ids are distinct and never
            // 0.
            tracks.add(new TrackModel(id, "/" + id, "t" + id));
        }
        pm.setPlaylist(tracks);
        pm.setCurrentTrack(tracks.get(current - 1));
        // A copy, so later changes to the manager's queue do not change the list the test indexes.
        return new ArrayList<>(tracks);
    }

    long[] ids() {
        return pm.getPlaylist().stream().mapToLong(YPYMusicModel::getId).toArray();
    }

    long now() {
        // 0 stands for no current track, since queued ids start at 1.
        return pm.getCurrentModel() != null ? pm.getCurrentModel().getId() : 0;
    }

    @Test
    public void movesAndRemovalsKeepOrPassOnTheCurrentTrack() {
        queue(2);
        // From 1 2 3 4 with 2 current, moving index 0 to 3 gives 2 3 4 1 and 2 stays current;
        // moving 0 to 2 then gives 3 4 2 1, with 2 at index 2.
        pm.move(0, 3);
        assertArrayEquals(new long[]{2, 3, 4, 1}, ids());
        assertEquals(2, now());
        pm.move(0, 2);
        assertEquals(2, pm.getCurrentIndex());
        // Removing 3 leaves 4 2 1.
        pm.remove(0);
        assertEquals(2, now());
        // the current track goes: the one after it, or the first after the last
        pm.remove(1);
        // Removing 2 from 4 2 1 makes 1, the track after it, current.
        assertEquals(1, now());
        pm.remove(1);
        // Removing 1, now the last of 4 1, wraps round to 4.
        assertEquals(4, now());
        pm.remove(0);
        assertNull(pm.getCurrentModel());
        // a deleted current track leaves the one before current, so that NEXT plays its follower
        ArrayList<YPYMusicModel> tracks = queue(3);
        assertTrue(pm.removeTrack(tracks.get(2)));
        // Deleting 3 from 1 2 3 4 makes 2 current.
        assertEquals(2, now());
        assertFalse(pm.removeTrack(tracks.get(2)));
        // Returns false both for the track that is already current and for a track no longer
        // queued.
        assertFalse(pm.setCurrentTrack(tracks.get(1)));
        assertFalse(pm.setCurrentTrack(tracks.get(2)));
    }

    @Test
    public void addToQueueAndPlayNextRules() {
        ArrayList<YPYMusicModel> tracks = queue(3);
        // With 1 2 3 4 and 3 current, a queued track is not queued again, and play-next refuses
        // both the current track and the track already after it.
        assertFalse(pm.addToQueue(tracks.get(0)));
        assertFalse(pm.addToPlayNext(tracks.get(2)));
        assertFalse(pm.addToPlayNext(tracks.get(3)));
        assertTrue(pm.addToPlayNext(tracks.get(0)));
        // Track 1 moves to just after the current track, 3.
        assertArrayEquals(new long[]{2, 3, 1, 4}, ids());
        assertEquals(3, now());
        // stopped: a track to play next becomes the current one
        pm.reset();
        TrackModel five = new TrackModel(5, "/5", "t5");
        assertTrue(pm.addToPlayNext(five));
        // After reset, the new track sits at index 0 as the current one.
        assertEquals(0, pm.getCurrentIndex());
        pm.setPlaylist(null);
        // Even with no playlist at all, adding to the queue succeeds and the track becomes
        // current.
        assertTrue(pm.addToQueue(five));
        assertEquals(5, now());
    }

    @Test
    public void trackEndsGoOnAndPauseAfterTheLastWithRepeatOff() {
        play("Morning Light");
        end();
        // In songs order, Morning Light is followed by Paper Boats.
        until(() -> "Paper Boats".equals(playing()));
        assertEquals("Paper Boats", ((TextView) activity.findViewById(R.id.tv_small_info)).getText().toString());
        end();
        // After the last song with repeat off, the player stops playing, but the track stays
        // current, the mini player offers Play and the service keeps running.
        assertNull(playing());
        assertEquals("Paper Boats", current());
        assertEquals("Play", ((TextView) activity.findViewById(R.id.btn_small_play)).getText().toString());
        assertNotNull(phone.services.get(SmartMusicService.class));
    }

    @Test
    public void onlyTheLatestOfQuickPlayRequestsStarts() {
        play("Copper Rain");
        int[] made = {0};
        // From here on, every new media player is counted and becomes the one playing() reads.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            player = p;
            made[0]++;
        });
        pm.setCurrentTrack(pm.getPlaylist().get(1));
        // Two play requests, first for Harbour Walk and then for Morning Light, are sent with no
        // time passing between them.
        activity.startMusicService(".action.ACTION_PLAY", 0);
        pm.setCurrentTrack(pm.getPlaylist().get(2));
        activity.startMusicService(".action.ACTION_PLAY", 0);
        until(() -> playing() != null);
        // Extra time, so that a late player from the first request would also be counted.
        phone.pass(200);
        // Only one player was made, and it is for the later request.
        assertEquals(1, made[0]);
        assertEquals("Morning Light", playing());
    }

    @Test
    public void stopEndsPlaybackKeepsTheQueueAndHidesTheOpenPlayer() {
        playExpanded("Copper Rain");
        activity.startMusicService(".action.ACTION_STOP", 0);
        // Once playback stops, the expanded player's container hides.
        until(() -> activity.findViewById(R.id.layout_total_drag_drop).getVisibility() == View.GONE);
        assertNull(phone.services.get(SmartMusicService.class));
        assertNull(pm.getCurrentModel());
        // Stopping clears the current track but keeps all four tracks queued.
        assertEquals(4, pm.getPlaylist().size());
    }

    @Test
    public void sleepTimerOffCancelsTheCountdown() {
        playExpanded("Copper Rain");
        tap(panel(R.id.btn_clock));
        pick(String.format(activity.getString(R.string.format_sleep_minutes), 5));
        tap(panel(R.id.btn_clock));
        pick(R.string.title_sleep_off);
        assertEquals(View.INVISIBLE, panel(R.id.tv_sleep_timer).getVisibility());
        // 301 s runs past the five minutes that were chosen before the timer was turned off.
        fastForward(301);
        assertNotNull(phone.services.get(SmartMusicService.class));
    }
}
