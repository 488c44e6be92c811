/*
 * Base for tests that run the app's music service under Robolectric. It launches the activity on a
 * Phone holding the four sample tracks, records every media player the service makes, and drives
 * the screen with clicks, window touches, drags and dialog picks. Most helpers let 20 ms pass
 * after acting, so that what the action posted runs as it would behind the next frame. playing()
 * links the screen to the service by matching the shadow player's data source against the queue,
 * and until() waits for such conditions with a 10 s limit.
 */
package com.ralbenor.smartmusicplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import phone.Phone;
import unnamed.PlaybackManager;

/**
 * The app launched on a phone holding the four sample tracks, its music service run by the phone,
 * and what the tests do on its screen. Songs tab order: Copper Rain, Harbour Walk, Morning Light,
 * Paper Boats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class PlayerBase {
    /**
     * The shared playback manager singleton, which tests read for the queue and the current track.
     */
    PlaybackManager pm;
    Phone phone;
    SmartMainActivity activity;
    // the service's latest media player
    MediaPlayer player;
    /**
     * The bitmap that drawn() paints into; it is allocated once, at the decor view's size.
     */
    Bitmap frame;

    @Before
    public void launch() throws Exception {
        // Set before the activity starts, so the first player the service makes is caught too.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
        phone = Phone.withMusic(new File("stubs/media").getAbsoluteFile());
        pm = PlaybackManager.getInstance();
        activity = Robolectric.buildActivity(SmartMainActivity.class).setup().get();
        // More than three rows means all four sample songs are listed.
        until(() -> list() != null && list().getChildCount() > 3);
    }

    @After
    public void close() {
        phone.services.stopAll();
    }

    void until(BooleanSupplier condition) {
        assertTrue(phone.waitFor(condition, 10000));
        // and a frame, for what that posted (the service's reports)
        phone.pass(20);
    }

    /** The list on screen (the largest one shown). */
    RecyclerView list() {
        View[] best = {null};
        int[] area = {0};
        Rect rect = new Rect();
        // The visitor never matches, so find() walks the whole tree while the visitor keeps the
        // shown RecyclerView with the largest visible area; on a tie the first one found stays.
        find(activity.getWindow().getDecorView(), v -> {
            if (v instanceof RecyclerView && v.isShown() && v.getGlobalVisibleRect(rect) && rect.width() * rect.height() > area[0]) {
                best[0] = v;
                area[0] = rect.width() * rect.height();
            }
            return false;
        });
        // Null when no RecyclerView is shown.
        return (RecyclerView) best[0];
    }

    /**
     * The screen draws a frame, which moves smooth scrolls along (the phone's frames do not draw).
     */
    boolean drawn() {
        View screen = activity.getWindow().getDecorView();
        if (frame == null) {
            frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        }
        screen.draw(new Canvas(frame));
        // Always true, so it can be passed wherever a condition is expected.
        return true;
    }

    static View find(View view, Predicate<View> test) {
        // Pre-order and depth first: the first view that passes the test is returned, else null.
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View text(View root, String text) {
        return find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** A panel view (the player sheet has ids the rows have too). */
    View panel(int id) {
        // The lookup is limited to the player container, so an id that list rows also use resolves
        // to the panel's view.
        return activity.findViewById(R.id.drag_drop_container).findViewById(id);
    }

    void tap(View view) {
        view.performClick();
        // a frame, as on a phone: what a click posts behind the screen's next frame runs
        phone.pass(20);
    }

    /** A finger's tap at the view's place on the screen, sent through the window: what lies on top there takes it. */
    void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Both events share this down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The event lands at the centre of the view's place in the window.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            // Sent to the decor view rather than to the view, so whichever view is on top at that
            // point receives it.
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        phone.pass(20);
    }

    /** Taps what shows the text: the nearest view that takes clicks. */
    void tap(View root, String text) {
        tap(clickable(text(root, text)));
    }

    static View clickable(View view) {
        // Climbs the parents until it finds one that is clickable.
        return view.isClickable() ? view : clickable((View) view.getParent());
    }

    /** Taps an item of the dialog or sheet on top. */
    void pick(int textRes) {
        pick(activity.getString(textRes));
    }

    void pick(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the song's row and waits until the service plays it. */
    void play(String title) {
        tap(list(), title);
        // Waits until playing() reports the tapped title.
        until(() -> title.equals(playing()));
    }

    /** The queued track the service's player is playing (found by its source), or null. */
    String playing() {
        // Null when no player has been made yet, or when the player is paused or stopped.
        if (player == null || !player.isPlaying()) {
            return null;
        }
        for (YPYMusicModel track : pm.getPlaylist()) {
            // A track matches when its play link, as a data source, equals the shadow player's
            // source.
            if (shadowOf(player).getDataSource().equals(DataSource.toDataSource(track.getLinkToPlay(activity)))) {
                return track.getName();
            }
        }
        return null;
    }

    void playExpanded(String title) {
        play(title);
        // Then waits until the player panel is expanded as well.
        until(activity.playerPanelController::isExpanded);
    }

    String current() {
        return pm.getCurrentModel() != null ? pm.getCurrentModel().getName() : null;
    }

    /** The service's player reaches the end of the track. */
    void end() {
        // Fires the completion listener as if the track had run out, then lets a frame pass.
        shadowOf(player).invokeCompletionListener();
        phone.pass(20);
    }

    /** The service's report to the screens, as it sends it. */
    void report(String action) {
        // The broadcast is limited to the app's package and carries the action under KEY_ACTION,
        // with 0 as its value.
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.ACTION_BROADCAST_PLAYER")
                .putExtra("KEY_ACTION", action).putExtra("value", 0L).setPackage(activity.getPackageName()));
        phone.pass(20);
    }

    /** Lets many seconds pass at once, a second at a time (each with its screen frame). */
    void fastForward(int seconds) {
        for (int second = 0; second < seconds; second++) {
            // Each step idles the main looper by one second, so tasks due within that second run
            // before time moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        phone.pass(20);
    }

    /** A finger from (x0, y0) to (x1, y1) inside the view, a frame a step. */
    void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        // Eleven events: DOWN at i = 0, MOVE from 1 to 9 and UP at 10, each placed i/10 of the way
        // along. From x 600 to x 100, i = 5 lands at 350.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            // A frame passes after each step, so the view sees the motion spread over time.
            phone.pass(20);
        }
    }
}
