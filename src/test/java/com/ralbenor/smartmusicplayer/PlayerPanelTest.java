/*
 * Robolectric tests that work the player's mini bar and expanded panel with taps, drags and key
 * events, then check the player, the saved preferences and the text and icons on screen. Each test
 * starts a track, acts on views in the panel or the activity, and waits with until where the
 * result comes later, such as a track change or a sheet animation. The four small helpers read
 * back a TextView's text, the bottom sheet state, an image button's tint colour and the drawable
 * resource it was made from, so assertions compare against resource ids and colours instead of
 * pixels.
 */
package com.ralbenor.smartmusicplayer;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.PrefsHelper;

/** The player's mini bar and panel. */
public class PlayerPanelTest extends PlayerBase {

    /**
     * Reads the text a TextView in the activity shows at the moment, such as the mini bar title,
     * subtitle or play button label.
     */
    String mini(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int sheet() {
        // State of the BottomSheetBehavior on the drag container, compared with its constants such
        // as STATE_COLLAPSED.
        return BottomSheetBehavior.from(activity.findViewById(R.id.layout_total_drag_drop)).getState();
    }

    int tint(int id) {
        // Default colour of a panel button's image tint, which tells the on colour from the off
        // colour in the shuffle and repeat checks.
        return ((AppCompatImageView) panel(id)).getSupportImageTintList().getDefaultColor();
    }

    int icon(int id) {
        // Resource id the button's drawable was inflated from, read through its shadow, so the
        // repeat icon can be matched against R.drawable ids.
        return shadowOf(((AppCompatImageView) panel(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingASongPlaysItInTheMiniBarAndOpensThePanel() {
        playExpanded("Harbour Walk");
        assertEquals("Harbour Walk", mini(R.id.tv_small_info));
        assertEquals("Anna Berg", mini(R.id.tv_small_sub_info));
        // Playing one track loads a queue of 4 entries, not just the track that was tapped.
        assertEquals(4, pm.getPlaylist().size());
        assertEquals("Harbour Walk", ((TextView) panel(R.id.tv_drag_song)).getText().toString());
    }

    @Test
    public void playPauseNextAndPreviousFromPanelAndMiniBar() {
        playExpanded("Copper Rain");
        // Pausing from the panel shows in the mini bar too, whose label then reads Play.
        tap(panel(R.id.fb_play));
        assertFalse(player.isPlaying());
        assertEquals("Play", mini(R.id.btn_small_play));
        tap(panel(R.id.btn_next));
        until(() -> "Harbour Walk".equals(playing()));
        tap(panel(R.id.btn_prev));
        until(() -> "Copper Rain".equals(playing()));
        // Closes the panel so the taps that follow go to the mini bar's own controls.
        tap(panel(R.id.btn_close));
        tap(activity.findViewById(R.id.btn_small_play));
        assertFalse(player.isPlaying());
        tap(activity.findViewById(R.id.btn_small_play));
        assertTrue(player.isPlaying());
        assertEquals("Pause", mini(R.id.btn_small_play));
        // Copper Rain is first in the queue, so previous wraps round to Paper Boats, the last, and
        // next from Paper Boats wraps back to Copper Rain.
        tap(activity.findViewById(R.id.btn_small_prev));
        until(() -> "Paper Boats".equals(playing()));
        tap(activity.findViewById(R.id.btn_small_next));
        until(() -> "Copper Rain".equals(playing()));
    }

    @Test
    public void tappingTheSeekBarMovesThePlayer() {
        playExpanded("Copper Rain");
        View bar = panel(R.id.seekBar1);
        // A drag that starts and ends at the same point is a tap at the middle of the bar.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() / 2f, bar.getHeight() / 2f);
        // A window is checked, not an exact position; any position from 2500 to 2799 ms reads
        // 00:02 because the label drops the milliseconds.
        assertTrue(player.getCurrentPosition() >= 2500 && player.getCurrentPosition() < 2800);
        assertEquals("00:02", ((TextView) panel(R.id.tv_current_time)).getText().toString());
    }

    @Test
    public void shuffleTurnsOnAndThePlayerGoesOnPastTheLastTrack() {
        // Paper Boats is the last queue entry, so any track playing after it ends shows that
        // playback went on past the end of the queue.
        playExpanded("Paper Boats");
        tap(panel(R.id.btn_shuffle));
        // Shuffle is saved under is_Shuffle; the tint is seek_bar_color while on and
        // play_color_secondary_text once off again.
        assertTrue(PrefsHelper.getBoolean(activity, "is_Shuffle"));
        assertEquals(activity.getColor(R.color.seek_bar_color), tint(R.id.btn_shuffle));
        end();
        until(() -> playing() != null && !"Paper Boats".equals(playing()));
        tap(panel(R.id.btn_shuffle));
        assertFalse(PrefsHelper.getBoolean(activity, "is_Shuffle"));
        assertEquals(activity.getColor(R.color.play_color_secondary_text), tint(R.id.btn_shuffle));
    }

    @Test
    public void repeatCyclesOneAllOffAndThePlayerFollows() {
        // Each tap moves repeat_type one step, 1 then 2 then back to 0. With 1, the end of Paper
        // Boats plays it again; with 2, the end of the last track wraps to Copper Rain, the first.
        playExpanded("Paper Boats");
        tap(panel(R.id.btn_repeat));
        assertEquals(1, PrefsHelper.getInt(activity, "repeat_type"));
        assertEquals(R.drawable.ic_repeat_one_36dp, icon(R.id.btn_repeat));
        end();
        // The current track name stays Paper Boats, so it is checked at once rather than with
        // until.
        assertEquals("Paper Boats", playing());
        tap(panel(R.id.btn_repeat));
        assertEquals(2, PrefsHelper.getInt(activity, "repeat_type"));
        assertEquals(R.drawable.ic_repeat_all_36dp, icon(R.id.btn_repeat));
        end();
        until(() -> "Copper Rain".equals(playing()));
        tap(panel(R.id.btn_repeat));
        assertEquals(0, PrefsHelper.getInt(activity, "repeat_type"));
        // With repeat off only the tint is checked, back at the secondary text colour; the icon is
        // not.
        assertEquals(activity.getColor(R.color.play_color_secondary_text), tint(R.id.btn_repeat));
    }

    /** The expanded panel moves the app bar off the screen, so that its top row takes the touches there. */
    @Test
    public void panelOpensFromTheMiniBarAndClosesByButtonAndBack() {
        playExpanded("Copper Rain");
        View appBar = activity.findViewById(R.id.app_bar);
        // Waits until the expanded panel has pushed the app bar wholly above the screen.
        until(() -> appBar.getBottom() <= 0);
        touch(panel(R.id.btn_close));
        // Collapsing brings the app bar back to the top edge.
        until(() -> sheet() == STATE_COLLAPSED && appBar.getTop() == 0);
        assertTrue(activity.findViewById(R.id.layout_small_control).isShown());
        touch(activity.findViewById(R.id.layout_small_control));
        until(activity.playerPanelController::isExpanded);
        // Back while the panel is open only collapses it and is used up there, so the activity
        // does not finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        until(() -> sheet() == STATE_COLLAPSED);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void swipingTheArtworkPlaysThePreviousTrack() {
        playExpanded("Harbour Walk");
        View pager = panel(R.id.view_pager_playing);
        float y = pager.getHeight() / 2f;
        // Dragging from 10% to 80% of the width turns the pager back one page, which plays the
        // track before Harbour Walk.
        drag(pager, pager.getWidth() * 0.1f, y, pager.getWidth() * 0.8f, y);
        until(() -> "Copper Rain".equals(playing()));
    }

    @Test
    public void miniBarFollowsTheServiceState() {
        play("Copper Rain");
        // the reports come from the app's own service only: other apps cannot reach the receiver
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream().anyMatch(w -> (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0
                && w.intentFilter.hasAction(activity.getPackageName() + ".action.ACTION_BROADCAST_PLAYER")));
        // The loading spinner is hidden and the label reads Pause while the track plays normally.
        View loading = activity.findViewById(R.id.img_status_loading);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("Pause", mini(R.id.btn_small_play));
        report(".action.ACTION_BUFFERING");
        // Buffering shows the spinner in place of the mini controls; ACTION_DIMINISH_LOADING hides
        // it again.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_mini_control).getVisibility());
        report(".action.ACTION_DIMINISH_LOADING");
        assertEquals(View.GONE, loading.getVisibility());
        tap(activity.findViewById(R.id.btn_small_play));
        assertEquals("Play", mini(R.id.btn_small_play));
        // An error from the player hides the whole player, shows the file error toast and leaves
        // no running service.
        shadowOf(player).invokeErrorListener(1, 0);
        until(() -> activity.findViewById(R.id.layout_total_drag_drop).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.info_file_error), ShadowToast.getTextOfLatestToast());
        assertNull(phone.services.get(SmartMusicService.class));
    }
}
