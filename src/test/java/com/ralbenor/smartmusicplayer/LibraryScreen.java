/*
 * Base for screen tests that start SmartMainActivity on a Phone loaded with the sample music in
 * stubs/media and drive it with taps, keys and dialogs. Each test first runs launch(): the phone
 * is made, subclasses may prepare it in before(), then start() builds the activity and waits for
 * the songs list. Helpers look for rows in whichever list is on top (a pushed fragment's, else the
 * current tab's) and search view trees depth first for exact text. After each action they let 100
 * ms pass so posted work runs. end() stops the phone's services after every test.
 */
package com.ralbenor.smartmusicplayer;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ralbenor.smartmusicplayer.db.AppDatabase;
import com.ralbenor.smartmusicplayer.model.TrackModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import phone.Phone;
import unnamed.DatabaseProvider;
import unnamed.MediaLibrary;

import static org.junit.Assert.assertTrue;

/** SmartMainActivity on a phone with the sample music, and the user's taps on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public abstract class LibraryScreen {
    /**
     * One worker thread shared by all tests, so database work sent through bg() runs one call at a
     * time, in order.
     */
    static final ExecutorService BG = Executors.newSingleThreadExecutor();
    Phone phone;
    SmartMainActivity a;

    @Before
    public void launch() throws Exception {
        phone = Phone.withMusic(new File("stubs/media").getAbsoluteFile());
        // A hook that runs after the phone is made and before the app starts.
        before();
        start();
    }

    /** More set-up of the phone before the app starts. */
    void before() throws Exception {
    }

    void start() {
        a = Robolectric.buildActivity(SmartMainActivity.class).setup().get();
        // Waits up to 10 s for the Paper Boats row, which shows that the songs tab has loaded.
        until(() -> row("Paper Boats") != null);
    }

    /** The app's process ends: its singletons go (Robolectric keeps them from test to test). */
    @After
    public void end() {
        phone.services.stopAll();
    }

    void until(BooleanSupplier condition) {
        // Fails the test unless the condition holds within 10 000 ms.
        assertTrue(phone.waitFor(condition, 10000));
    }

    /** Room work, off the main thread as Room wants. */
    <T> T bg(Callable<T> work) {
        try {
            // get() blocks until the work ends; any failure, including one thrown inside the work,
            // surfaces as an AssertionError that carries the cause.
            return BG.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    AppDatabase db() {
        return DatabaseProvider.getInstance(phone.app).getDatabase();
    }

    TrackModel track(String title) {
        // A linear scan of the media library's tracks: the first exact title match wins, and null
        // means no track has that title.
        for (TrackModel t : MediaLibrary.queryTracks(phone.app, false, null)) {
            if (t.getName().equals(title)) {
                return t;
            }
        }
        return null;
    }

    String s(int id, Object... args) {
        // Formats the resource string with args through the activity, so the result matches the
        // app's own text in the current locale.
        return a.getString(id, args);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void tab(int index) {
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(index).select();
        // Lets 100 ms pass so the work posted by the tab switch settles; drawer() and back() wait
        // the same way.
        phone.pass(100);
    }

    void drawer(int itemId) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        phone.pass(100);
    }

    void back() {
        // Only the key-down event is sent.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.pass(100);
    }

    /** The list on top: the pushed screen's, else the current tab's. */
    RecyclerView list() {
        Fragment top = a.getTopFragment();
        // With nothing pushed, falls back to the fragment at the pager's current index.
        top = top != null ? top : a.fragments.get(a.mViewpager.getCurrentItem());
        // Null while the fragment has no view yet, and row() treats that as no row.
        return top.getView() == null ? null : top.getView().findViewById(R.id.list_datas);
    }

    /** The shown row that shows text, or null. */
    View row(String text) {
        RecyclerView list = list();
        // Only the list's attached children are searched, so a row scrolled out of view counts as
        // absent, and a hidden list yields null.
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The names of the shown rows, top down. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            // Rows of view type -1 are skipped, so they add no name.
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() != -1) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    String sub(String rowText) {
        // rowText must be on a shown row.
        return ((TextView) row(rowText).findViewById(R.id.tv_sub_name)).getText().toString();
    }

    static TextView find(View view, String text) {
        // Pre-order and depth first: the view itself is tested before its children, and only a
        // shown TextView whose whole text equals text matches.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view that shows text, or the clickable view around it. */
    void tap(View root, String text) {
        View view = find(root, text);
        // Walks up the parents until one takes clicks, so tapping a label reaches its row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        phone.pass(100);
    }

    void click(View row, int id) {
        row.findViewById(id).performClick();
        phone.pass(100);
    }

    View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens the row's option sheet and taps its item. */
    void option(String rowText, int itemRes) {
        // Presses the row's menu button, then taps the item in the latest dialog whose text is the
        // resource string.
        click(row(rowText), R.id.btn_menu);
        tap(dialog(), s(itemRes));
    }

    /** Types name (unless null) into the open dialog and taps the button. */
    void answer(String name, DialogAction button) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.ed_song)).setText(name);
        }
        // Any name is already in the ed_song field when the button is pressed.
        dialog.getActionButton(button).performClick();
        phone.pass(100);
    }
}
