/*
 * Tests the main activity's frame around the lists: the launcher entry, the toolbar title, the tab
 * strip and the drawer menu. It also covers switching tabs by tap and by swipe, the sort icon that
 * only some tabs show, the order in which the back key closes things, recreation, and a
 * right-to-left layout. Several tests open the First Light album from the albums tab to get a
 * pushed screen, then check what back, the nav icon or a rebuild does to it.
 */
package com.ralbenor.smartmusicplayer;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shell: tabs, drawer, back, recreation, right-to-left. */
public class MainScreenTest extends ScreenBase {
    /**
     * The First Light album's rows, in list order.
     */
    static final String[] FIRST_LIGHT = {"Harbour Walk / Anna Berg", "Morning Light / Anna Berg"};

    DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    /** The toolbar's navigation icon. */
    View navIcon() {
        // The nav icon is the first ImageButton inside the toolbar.
        return collect(activity.findViewById(R.id.my_toolbar), ImageButton.class, new ArrayList<>()).get(0);
    }

    void openFirstLight() {
        tab(2);
        tapRow("First Light");
        shows(FIRST_LIGHT);
    }

    /** launch() has waited for the first tab's songs; title, tabs and drawer are set up. */
    @Test
    public void startBuildsTheMainScreen() {
        // the manifest's launcher is the screen the tests start
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // The launch intent resolves to the activity that every test builds.
        assertEquals(SmartMainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Music", title());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText());
        assertEquals(Arrays.asList("Songs", "Playlists", "Albums", "Artists", "Genres", "Folders", "Online"), titles);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        titles.clear();
        // Only visible drawer items are compared, so hidden menu items do not count.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle());
        assertEquals(Arrays.asList("My Favorites", "My Ringtones", "Themes", "Equalizer", "Sleep timer", "Go premium",
                "Share app", "Rate us", "More apps", "Contact us", "Terms of use", "Privacy policy"), titles);
        assertEquals("Version 1.0", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_version)).getText().toString());
    }

    /** A tapped tab brings its page; the sort icon follows the tab. */
    @Test
    public void tabsSwitchPagesAndSortIcon() {
        tab(2);
        shows(ALBUMS);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        // The albums tab shows the sort icon, while the folders tab below does not.
        assertTrue(menuShown(R.id.action_filter));
        tab(5);
        shows("media / 4 songs");
        assertFalse(menuShown(R.id.action_filter));
    }

    /** A swipe on the pager selects the next tab, and the sort icon follows it. */
    @Test
    public void swipeSelectsNextTab() {
        // A leftward drag from x 600 to x 100 across the pager.
        drag(activity.findViewById(R.id.view_pager), 600, 300, 100, 300);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Page 1 is Playlists, which has no sort icon either.
        assertTrue(phone.waitFor(() -> tabs.getSelectedTabPosition() == 1, 3000));
        assertFalse(menuShown(R.id.action_filter));
    }

    @Test
    public void navIconOpensDrawer() {
        click(navIcon());
        assertTrue(phone.waitFor(() -> drawer().isDrawerOpen(GravityCompat.START), 3000));
    }

    /** Back pops a pushed screen; at the root the first back warns, the second leaves. */
    @Test
    public void backPopsThenExitsOnSecondPress() {
        openFirstLight();
        back();
        shows(ALBUMS);
        assertEquals("Music", title());
        // At the root, the first back only warns.
        back();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
        // Leaving stores is_online as false.
        assertFalse(prefs().getBoolean("is_online", true));
    }

    /** Recreation keeps the tab and the pushed screen; the tabs still load and search. */
    @Test
    public void recreationKeepsTabAndPushedScreen() {
        openFirstLight();
        // After rebuild(), the album screen and its title must come back.
        rebuild();
        shows(FIRST_LIGHT);
        assertEquals("First Light", title());
        back();
        shows(ALBUMS);
        // Search must still reach the albums tab after the rebuild; the query matches the Night
        // Roads row.
        search("night");
        shows("Night Roads / 1 song");
    }

    /** A right-to-left locale swaps the mini player's skip glyphs and aligns rows to the end. */
    @Test
    @Config(qualifiers = "ar-w360dp-h640dp-xhdpi")
    public void rightToLeft() {
        // In the ar locale the next button shows Prev and the previous button shows Next.
        assertEquals("Prev", ((TextView) activity.findViewById(R.id.btn_small_next)).getText().toString());
        assertEquals("Next", ((TextView) activity.findViewById(R.id.btn_small_prev)).getText().toString());
        TextView name = list().getChildAt(0).findViewById(R.id.tv_name);
        // The mask keeps only the relative horizontal bits, so END is found whatever the vertical
        // gravity is.
        assertEquals(Gravity.END, name.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    /** Back first closes what is open: the search, the drawer, the expanded player. */
    @Test
    public void backClosesSearchDrawerAndPlayerFirst() {
        click(activity.searchView.findViewById(R.id.search_button));
        // Back closes the open search field, leaving it iconified.
        back();
        assertTrue(activity.searchView.isIconified());
        click(navIcon());
        assertTrue(phone.waitFor(() -> drawer().isDrawerOpen(GravityCompat.START), 3000));
        back();
        assertTrue(phone.waitFor(() -> !drawer().isDrawerOpen(GravityCompat.START), 3000));
        tapRow("Paper Boats");
        assertTrue(phone.waitFor(() -> activity.playerPanelController.isExpanded(), 3000));
        back();
        assertTrue(phone.waitFor(() -> !activity.playerPanelController.isExpanded(), 3000));
        // None of the three back presses warned about leaving.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** A second back more than 2 s after the first only warns again. */
    @Test
    public void slowSecondBackWarnsAgain() {
        back();
        // 2100 ms is past the 2 s window, so the first press no longer counts.
        phone.pass(2100);
        // Clears the first warning so the assertion below sees a new toast.
        ShadowToast.reset();
        back();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** A pushed screen locks the drawer; its nav icon goes back and the tab's sort state returns. */
    @Test
    public void navIconOnPushedScreenGoesBack() {
        tab(5);
        tapRow("media");
        shows(SONGS);
        assertTrue(menuShown(R.id.action_filter));
        // On the pushed screen the drawer is locked closed and the sort icon shows.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(GravityCompat.START));
        // Here the nav icon acts as back, not as the drawer toggle.
        click(navIcon());
        shows("media / 4 songs");
        assertFalse(menuShown(R.id.action_filter));
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(GravityCompat.START));
    }
}
