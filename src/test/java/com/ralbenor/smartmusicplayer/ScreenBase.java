/*
 * Base for Robolectric screen tests. Before each test it turns on real draw passes and view
 * animations, builds a Phone holding the sample media from stubs/media, launches SmartMainActivity
 * and waits for the song list; after each test it turns those off and stops the phone's services.
 * The helpers read and drive the screen through its views: list picks the largest shown
 * RecyclerView, rows and row read it by tv_name and tv_sub_name, and clicks, tabs, search and
 * drags end by letting the phone run so the UI settles before the next check.
 */
package com.ralbenor.smartmusicplayer;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.Phone;

/**
 * The main screen on a phone holding the sample music, drawn every frame as a phone does (page
 * scrolls and view animations run only as the screen is drawn): launch it, tap, read the list shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenBase {
    /**
     * Expected rows as "name / sub text": albums with their song counts, songs with their artist,
     * in list order.
     */
    static final String[] ALBUMS = {"First Light / 2 songs", "Night Roads / 1 song", "Small Hours / 1 song"};
    static final String[] SONGS = {"Copper Rain / The Lanterns", "Harbour Walk / Anna Berg",
            "Morning Light / Anna Berg", "Paper Boats / Milo Grant"};
    /**
     * The phone gives the device, its music and its services; rebuild replaces the controller and
     * the activity.
     */
    Phone phone;
    ActivityController<SmartMainActivity> controller;
    SmartMainActivity activity;

    @Before
    public void launch() {
        // Set before the activity is built so its first frames are drawn for real; end turns both
        // off so later test classes get the default.
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
        phone = Phone.withMusic(new File("stubs/media"));
        controller = Robolectric.buildActivity(SmartMainActivity.class).setup();
        activity = controller.get();
        // Every test starts with all 4 songs listed, so each test begins with the library loaded.
        shows(SONGS);
    }

    /** The app's process ends: its singletons go too (Robolectric keeps them from test to test). */
    @After
    public void end() {
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
        phone.services.stopAll();
    }

    /** Waits until the list on screen shows these rows, then asserts it. */
    void shows(String... rows) {
        // Waits up to 10000 for a match; if it never comes, the assert shows the rows that differ
        // rather than a bare timeout.
        phone.waitFor(() -> rows().equals(Arrays.asList(rows)), 10000);
        assertEquals(Arrays.asList(rows), rows());
    }

    /** The rows of the list on screen as "name / sub text" (rows without a name left out). */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            TextView sub = list.getChildAt(i).findViewById(R.id.tv_sub_name);
            // Rows without a tv_name are skipped, and a hidden sub text is left off, giving just
            // the name.
            if (name != null) rows.add(name.getText() + (sub != null && sub.isShown() ? " / " + sub.getText() : ""));
        }
        return rows;
    }

    /** The list on screen: the shown RecyclerView with the largest visible area. */
    RecyclerView list() {
        List<RecyclerView> lists = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
        RecyclerView shown = null;
        int area = 0;
        android.graphics.Rect r = new android.graphics.Rect();
        for (RecyclerView l : lists) {
            // Several RecyclerViews can be laid out at once; the one with the largest visible
            // rectangle is taken as the one on screen. Area starts at 0, so a list with no visible
            // area never wins, and null comes back when none is shown.
            if (l.isShown() && l.getGlobalVisibleRect(r) && r.width() * r.height() > area) {
                shown = l;
                area = r.width() * r.height();
            }
        }
        return shown;
    }

    /** Waits for the row named name in the list on screen and taps it. */
    void tapRow(String name) {
        phone.waitFor(() -> row(name) != null, 10000);
        // Looked up again after the wait, as the lambda's result is not kept.
        View row = row(name);
        // a card takes the tap itself, a list row on its root layout
        (row.hasOnClickListeners() ? row : row.findViewById(R.id.layout_root)).performClick();
        phone.idle();
    }

    View row(String name) {
        RecyclerView list = list();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_name);
            // The whole name must match exactly, case included, and the result is the list's
            // direct child for that row.
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    void tab(int position) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Clicks the tab's own view so the tab's listeners run as they would for a touch.
        tabs.getTabAt(position).view.performClick();
        phone.idle();
    }

    void click(View view) {
        view.performClick();
        phone.idle();
    }

    void search(String query) {
        // The search button opens the SearchView first; the query is then set and submitted, since
        // the second argument is true.
        click(activity.searchView.findViewById(R.id.search_button));
        activity.searchView.setQuery(query, true);
        phone.idle();
    }

    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.pass(16);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    CharSequence title() {
        return activity.getSupportActionBar().getTitle();
    }

    boolean menuShown(int id) {
        return activity.optionsMenu.findItem(id).isVisible();
    }

    /** Drags a finger across the view from (x0, y0) to (x1, y1), 10 steps a frame apart, and lifts it. */
    void drag(View view, int x0, int y0, int x1, int y1) {
        // Event times start at the current uptime and grow 16 per step, matching the time
        // phone.pass lets run, so the views see a steady swipe speed.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            t += 16;
            // Integer steps: from 0 to 100 the moves go 10, 20 and on to 100, and the last step
            // lands exactly on (x1, y1).
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            phone.pass(16);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
        phone.idle();
    }

    /** Destroys the screen and builds it anew from its saved state, as Android may. */
    void rebuild() {
        Bundle saved = new Bundle();
        // Pause, stop, save and destroy run in the system's order, and the bundle filled on the
        // way is given to the new activity.
        controller.pause().stop().saveInstanceState(saved).destroy();
        controller = Robolectric.buildActivity(SmartMainActivity.class).setup(saved);
        activity = controller.get();
    }

    static <T extends View> List<T> collect(View v, Class<T> type, List<T> found) {
        // Depth-first walk that adds matching views in tree order, the root first, and returns the
        // same list it was given.
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, found);
        }
        return found;
    }
}
