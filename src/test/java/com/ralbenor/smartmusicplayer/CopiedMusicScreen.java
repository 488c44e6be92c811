/*
 * Base class for Robolectric screen tests. launch() copies the sample media into the emulated
 * external Music folder, builds a Phone over that folder, sets up the main activity and waits for
 * a known row. The view helpers then find rows, dialogs and drawer items and tap them. launch()
 * must run before any helper, since phone and act stay null until then. close() runs after every
 * test: it takes the activity through pause, stop and destroy, stops the services and puts SDK_INT
 * back.
 */
package com.ralbenor.smartmusicplayer;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import phone.Phone;

/** The main screen on a phone whose Music folder holds a copy of the sample media. */
public abstract class CopiedMusicScreen {
    protected Phone phone;
    protected ActivityController<SmartMainActivity> screen;
    protected SmartMainActivity act;
    protected File music;

    /** legacy: an Android 9 phone (file paths, edit and delete offered); else this SDK's scoped storage. */
    protected void launch(boolean legacy) throws Exception {
        // SDK_INT is overwritten before the activity is built, so the app sees API 28 from its
        // first check; close() restores the real level so later tests are not affected.
        if (legacy) ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // Files.copy without options throws if a target already exists, so launch() runs at most
        // once per test. listFiles() returns null, and the loop then fails, when stubs/media is
        // missing under basedir, which defaults to the working directory.
        for (File f : new File(System.getProperty("basedir", "."), "stubs/media").listFiles()) {
            Files.copy(f.toPath(), new File(music, f.getName()).toPath());
        }
        phone = Phone.withMusic(music);
        screen = Robolectric.buildActivity(SmartMainActivity.class).setup();
        act = screen.get();
        // Allows up to 15 s for the first list to load before any test steps begin.
        phone.waitFor(() -> row("Copper Rain") != null, 15000);
    }

    @After
    public void close() {
        if (screen != null) screen.pause().stop().destroy();
        if (phone != null) phone.services.stopAll();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    /** The row that shows text in a list on screen (pushed screen or tab, not the player), or null. */
    protected View row(String text) {
        // Only shown RecyclerViews count, and only those under the pushed-screen container and the
        // tab pager. Only their attached children are searched, so a row scrolled out of view is
        // not found.
        List<View> lists = all(act.findViewById(R.id.container), v -> v instanceof RecyclerView && v.isShown());
        lists.addAll(all(act.findViewById(R.id.view_pager), v -> v instanceof RecyclerView && v.isShown()));
        for (View list : lists) {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                View r = ((ViewGroup) list).getChildAt(i);
                // The first row whose own subtree holds a TextView with exactly this text wins;
                // the match is case-sensitive and covers the whole string.
                if (!all(r, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).isEmpty()) return r;
            }
        }
        return null;
    }

    protected static List<View> all(View root, Predicate<View> p) {
        List<View> found = new ArrayList<>();
        // Walks the tree in pre-order, depth first: the root comes first, then each child's
        // subtree in child order, so the results keep on-screen tree order.
        if (p.test(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), p));
        }
        return found;
    }

    /** The texts the latest dialog shows. */
    protected static List<String> dialogTexts() {
        List<String> t = new ArrayList<>();
        // Hidden TextViews are skipped, and the tree order lets tests compare the shown texts as
        // an ordered list.
        for (View v : all(dialog().getWindow().getDecorView(), v -> v instanceof TextView && v.isShown())) t.add(((TextView) v).getText().toString());
        return t;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view and lets a frame pass (clicks of bound views are taken again after one). */
    protected void tap(View v) {
        v.performClick();
        phone.pass(40);
    }

    /** Taps the drawer item. */
    protected void drawer(int id) {
        ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Runs posted work so the drawer's action has taken effect when this returns.
        phone.idle();
    }

    /** Taps what shows text in the latest dialog. */
    protected void tapInDialog(String text) {
        // Taps the first matching TextView in tree order; get(0) throws IndexOutOfBoundsException
        // if the dialog shows no such text.
        tap(all(dialog().getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).get(0));
    }

    /** Opens the song row's option sheet and picks item (null: leaves it open). */
    protected void option(String song, String item) {
        // row(song) must find a visible row; otherwise findViewById is called on null.
        tap(row(song).findViewById(R.id.btn_menu));
        if (item != null) tapInDialog(item);
    }

    /** The media store's column of the first row where column where = arg, or null. */
    protected String store(String column, String where, Object arg) {
        // The argument is passed as its string form through the ? placeholder. Only the first
        // matching row is read, and try-with-resources closes the cursor.
        try (Cursor c = act.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{column}, where + " = ?", new String[]{"" + arg}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
