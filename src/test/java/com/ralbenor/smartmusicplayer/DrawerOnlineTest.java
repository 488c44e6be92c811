/*
 * Robolectric tests on the copied-music screen. They cover the online tab against a local
 * CatalogueServer, connectivity changes, the drawer's outside links and share, premium purchase
 * through BillingStandIn, and the play counter behind the interstitial gate. The online tests
 * write the catalogue address into the default preferences before launch, select the last tab, and
 * always stop their server in finally. network() fakes connection changes by swapping the active
 * NetworkInfo and broadcasting CONNECTIVITY_ACTION. unpaid() clears the paid flag after each test,
 * so a paid state never carries over to the next.
 */
package com.ralbenor.smartmusicplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import billing.BillingStandIn;
import catalogue.CatalogueServer;
import unnamed.PlaybackManager;
import unnamed.PrefsHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The online tab and its reload, the drawer's links, premium and the ads gate. */
@RunWith(RobolectricTestRunner.class)
public class DrawerOnlineTest extends CopiedMusicScreen {

    @After
    public void unpaid() {
        BillingStandIn.setPaidForTest(false);
    }

    /**
     * Taps the drawer item and returns the next activity Intent the shadow recorded, or null if
     * none was started.
     */
    private Intent started(int drawerItem) {
        drawer(drawerItem);
        return shadowOf(act).getNextStartedActivity();
    }

    private Menu menu() {
        return ((NavigationView) act.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Searches the whole window, not only the lists, for a shown TextView with exactly this text.
     */
    private boolean shows(String text) {
        return !all(act.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())).isEmpty();
    }

    /** Points the app at the catalogue, starts it and shows the Online tab. */
    private void online(CatalogueServer server) throws Exception {
        // commit() writes synchronously, so the address is saved before the activity is launched.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("catalogue_url", server.getBaseUrl()).commit();
        // Only the first call launches. A second call, as in the reload test, only stores the new
        // address and reselects the tab on the running screen.
        if (act == null) launch(false);
        TabLayout tabs = act.findViewById(R.id.tab_layout);
        // The online tab is the last one.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
    }

    private void network(boolean up) {
        ConnectivityManager cm = act.getSystemService(ConnectivityManager.class);
        // Up means a connected Wi-Fi NetworkInfo; down means no active network at all (null). The
        // broadcast lets connectivity receivers see the change, and 300 ms then pass for them to
        // act on it.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.pass(300);
    }

    @Test
    public void onlineTabSearchesTheCatalogueAndPlaysItsLink() throws Exception {
        CatalogueServer server = CatalogueServer.start(0, null);
        try {
            online(server);
            // The rows come from the catalogue; searching "hum" must leave Night Hum and drop
            // Morning Tone.
            assertTrue(phone.waitFor(() -> row("Morning Tone") != null, 5000));
            act.searchView.setIconified(false);
            act.searchView.setQuery("hum", true);
            assertTrue(phone.waitFor(() -> row("Night Hum") != null && row("Morning Tone") == null, 5000));
            option("Night Hum", null);
            // An online track's sheet offers only the queue and playlist entries, in this order.
            assertEquals(Arrays.asList("Options", "Add to queue", "Play next", "Add to playlist"), dialogTexts());
            dialog().dismiss();
            String stream = server.getBaseUrl() + "/audio/3";
            // Registers the stream with Robolectric's shadow player, with a 1000 ms duration and
            // no preparation delay, so the tap can play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(1000, 0));
            tap(row("Night Hum"));
            // The service's private mediaPlayer field is read by reflection; its data source must
            // be the catalogue's /audio/3 stream.
            assertTrue(phone.waitFor(() -> phone.services.get(SmartMusicService.class) != null
                    && ReflectionHelpers.getField(phone.services.get(SmartMusicService.class), "mediaPlayer") != null, 5000));
            MediaPlayer player = ReflectionHelpers.getField(phone.services.get(SmartMusicService.class), "mediaPlayer");
            assertEquals(DataSource.toDataSource(stream), shadowOf(player).getDataSource());
            // With the network down, tapping the online row shows the offline toast.
            network(false);
            tap(row("Night Hum"));
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void onlineTabReloadsWhenTheConnectionComesBack() throws Exception {
        // Starting and then stopping a server leaves an address that nothing listens on, so the
        // first load fails and the error text must appear within 15 s.
        CatalogueServer gone = CatalogueServer.start(0, null);
        gone.stop();
        online(gone);
        assertTrue(phone.waitFor(() -> shows("The server could not be reached"), 15000));
        CatalogueServer server = CatalogueServer.start(0, null);
        try {
            online(server);
            // While offline the list stays empty; bringing the network back must reload the
            // catalogue without any tap.
            network(false);
            assertNull(row("Morning Tone"));
            network(true);
            assertTrue(phone.waitFor(() -> row("Morning Tone") != null, 5000));
        } finally {
            server.stop();
        }
    }

    @Test
    public void drawerLinksStartTheirApps() throws Exception {
        launch(false);
        // Each drawer link starts an activity whose data is its fixed address, checked one item at
        // a time.
        assertEquals("mailto:support@mail.example", started(R.id.action_contact_us).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=" + act.getPackageName(), started(R.id.action_rate_me).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", started(R.id.action_more_apps).getDataString());
        assertEquals("http://www.site.example/terms-of-service/", started(R.id.action_term_of_conditional).getDataString());
        assertEquals("http://www.site.example/privacy-policy/", started(R.id.action_privacy_policy).getDataString());
        // Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the app's store
        // page in its text.
        Intent share = started(R.id.action_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + act.getPackageName()));
    }

    /** Sharing the app from the toolbar's overflow, on every screen but My ringtones. */
    @Test
    public void toolbarShareSharesTheApp() throws Exception {
        launch(false);
        // The toolbar item shares the same store page; once My ringtones is open, the item is
        // hidden.
        shadowOf(act).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + act.getPackageName()));
        drawer(R.id.action_my_ringtone);
        assertFalse(act.optionsMenu.findItem(R.id.action_share).isVisible());
    }

    private View header(int id) {
        return ((NavigationView) act.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    @Test
    public void premiumIsStoredOnlyWhenPaid() throws Exception {
        launch(false);
        // Before any purchase, the upgrade item shows and the member badge in the drawer header is
        // gone.
        assertTrue(menu().findItem(R.id.action_update_premium).isVisible());
        assertEquals(View.GONE, header(R.id.img_member).getVisibility());
        drawer(R.id.action_update_premium);
        assertTrue(phone.waitFor(() -> row("Gold") != null, 5000));
        // An unpaid purchase only shows a toast and leaves the stored rank at 0.
        tap(row("Silver").findViewById(R.id.btn_buy));
        assertEquals("The purchase was not paid", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PrefsHelper.getMemberType(act));
        // Once paid, buying Gold stores rank 2 at once. The plan list then shows "Gold member"
        // with "Purchased", the header shows the badge and the plan name, and the upgrade item is
        // hidden.
        BillingStandIn.setPaidForTest(true);
        tap(row("Gold").findViewById(R.id.btn_buy));
        assertEquals(2, PrefsHelper.getMemberType(act));
        assertTrue(phone.waitFor(() -> row("Gold member") != null, 5000));
        assertTrue(shows("Purchased"));
        assertEquals(View.VISIBLE, header(R.id.img_member).getVisibility());
        assertEquals("Gold member", ((TextView) header(R.id.tv_info_member)).getText().toString());
        assertFalse(menu().findItem(R.id.action_update_premium).isVisible());
    }

    @Test
    public void storedPlanShowsOnStart() throws Exception {
        // A rank of 3 stored before launch shows as "Platinum member" and hides the upgrade item
        // from the start.
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), PrefsHelper.KEY_MEMBER_TYPE, 3);
        launch(false);
        assertFalse(menu().findItem(R.id.action_update_premium).isVisible());
        assertEquals("Platinum member", ((TextView) header(R.id.tv_info_member)).getText().toString());
    }

    @Test
    public void interstitialGateCountsAndStillPlays() throws Exception {
        launch(false);
        // Five taps alternate between two songs; each one waits up to 2 s for its row to be shown.
        String[] songs = {"Copper Rain", "Harbour Walk", "Copper Rain", "Harbour Walk", "Copper Rain"};
        for (String song : songs) {
            phone.waitFor(() -> row(song) != null && row(song).isShown(), 2000);
            tap(row(song));
        }
        // The song_count preference counts every tap, and the last song tapped is the current one,
        // so playback goes on while the gate counts.
        assertEquals(5, PrefsHelper.getInt(act, "song_count"));
        assertEquals("Copper Rain", PlaybackManager.getInstance().getCurrentModel().getName());
    }
}
