package com.ralbenor.smartmusicplayer;

import android.app.AppOpsManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import unnamed.PlaybackManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the per-track options and the player's cut button do. */
@RunWith(RobolectricTestRunner.class)
public class TrackOptionsTest extends CopiedMusicScreen {
    private static final String[] ALL = {"Options", "Add to queue", "Play next", "Add to playlist", "Go to artist",
            "Go to album", "Set as ringtone", "Set as notification sound", "Song info", "Share"};

    private void play(String song) {
        tap(row(song));
        phone.waitFor(() -> act.findViewById(R.id.btn_cut_ringtone) != null && act.findViewById(R.id.btn_cut_ringtone).isShown(), 5000);
    }

    private void cut(int start, int end) {
        tap(act.findViewById(R.id.btn_cut_ringtone));
        ((SeekBar) dialog().findViewById(R.id.sb_start)).setProgress(start);
        ((SeekBar) dialog().findViewById(R.id.sb_end)).setProgress(end);
        tapInDialog("Save");
    }

    private void rename(String name) {
        option("Copper Rain", "Edit song name");
        ((EditText) dialog().findViewById(R.id.ed_song)).setText(name);
        tapInDialog("Save");
    }

    @Test
    public void cutsRingtoneOfPlayingTrack() throws Exception {
        launch(true);
        play("Harbour Walk");
        File ringtone = new File(music, "SmartPlayer/Harbour Walk.m4a");
        cut(3, 2);
        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(ringtone.exists());
        cut(1, 3);
        assertTrue(phone.waitFor(() -> "1".equals(store("is_ringtone", "_data", ringtone)), 5000));
        assertEquals("Saved to My Ringtones", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"Harbour Walk.m4a"}, ringtone.getParentFile().list());
        drawer(R.id.action_my_ringtone);
        assertTrue(phone.waitFor(() -> row("Harbour Walk") != null, 5000));
        option("Harbour Walk", null);
        assertTrue(dialogTexts().contains("Delete"));
        assertFalse(dialogTexts().contains("Edit song name"));
        tapInDialog("Set as ringtone");
        assertEquals(Uri.parse("content://media/external/audio/media/" + store("_id", "_data", ringtone)),
                RingtoneManager.getActualDefaultRingtoneUri(act, RingtoneManager.TYPE_RINGTONE));
    }

    /** From Android 10 on, the media store copies the cut into the ringtone folder; nothing else stays. */
    @Test
    public void cutsOnScopedStorageLeaveOneRingtoneEach() throws Exception {
        launch(false);
        File folder = new File(music, "SmartPlayer");
        for (String song : new String[]{"Harbour Walk", "Copper Rain"}) {
            play(song);
            cut(1, 2);
            assertTrue(phone.waitFor(() -> "1".equals(store("is_ringtone", "_data", new File(folder, song + ".m4a"))), 5000));
        }
        assertEquals(2, folder.list().length);
        assertEquals(0, act.getCacheDir().list((dir, name) -> name.endsWith(".m4a")).length);
        drawer(R.id.action_my_ringtone);
        assertTrue(phone.waitFor(() -> row("Copper Rain") != null && row("Harbour Walk") != null, 5000));
        assertFalse(all(act.findViewById(R.id.container), v -> v instanceof TextView && "2 ringtones".equals(((TextView) v).getText().toString())).isEmpty());
    }

    /** A deleted song leaves the saved favourites, with My favourites closed. */
    @Test
    public void deletedSongLeavesTheSavedFavourites() throws Exception {
        launch(true);
        tap(row("Harbour Walk").findViewById(R.id.btn_favourite));
        tap(row("Paper Boats").findViewById(R.id.btn_favourite));
        option("Harbour Walk", "Delete");
        tapInDialog("Delete");
        assertTrue(phone.waitFor(() -> "Deleted successfully".equals(ShadowToast.getTextOfLatestToast()), 5000));
        drawer(R.id.action_my_favorite);
        assertTrue(phone.waitFor(() -> row("Paper Boats") != null, 5000));
        assertNull(row("Harbour Walk"));
        // what a restart reads back
        act.cacheHelper.loadCachedList(act, 8);
        assertEquals(1, act.cacheHelper.getCachedList(8).size());
    }

    @Test
    public void sheetOffersWhatFitsTheTrack() throws Exception {
        launch(true);
        option("Copper Rain", null);
        List<String> sheet = dialogTexts();
        assertEquals(Arrays.asList(ALL), sheet.subList(0, ALL.length));
        assertEquals(Arrays.asList("Edit song name", "Delete"), sheet.subList(ALL.length, sheet.size()));
        tapInDialog("Add to queue");
        option("Copper Rain", null);
        assertFalse(dialogTexts().contains("Add to queue"));
        dialog().dismiss();
        option("Harbour Walk", "Play next");
        option("Harbour Walk", null);
        assertFalse(dialogTexts().contains("Play next"));
    }

    @Test
    public void scopedStorageOffersNoEditOrDelete() throws Exception {
        launch(false);
        option("Copper Rain", null);
        assertEquals(Arrays.asList(ALL), dialogTexts());
    }

    @Test
    public void renamesSong() throws Exception {
        launch(true);
        long id = Long.parseLong(store("_id", "title", "Copper Rain"));
        rename("");
        assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
        rename("COPPER RAIN");
        assertEquals("Copper Rain", store("title", "_id", id));
        rename("Copper Dawn");
        assertTrue(phone.waitFor(() -> "Copper Dawn".equals(store("title", "_id", id)) && row("Copper Rain") == null, 5000));
        assertNotNull(row("Copper Dawn"));
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesSongFileAfterConfirm() throws Exception {
        launch(true);
        play("Paper Boats");
        File file = new File(store("_data", "title", "Harbour Walk"));
        long id = Long.parseLong(store("_id", "title", "Harbour Walk"));
        assertNotNull(PlaybackManager.getInstance().findTrack(id));
        option("Harbour Walk", "Delete");
        tapInDialog("Delete");
        assertTrue(phone.waitFor(() -> "Deleted successfully".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(file.exists());
        assertNull(store("_id", "title", "Harbour Walk"));
        assertTrue(phone.waitFor(() -> row("Harbour Walk") == null, 3000));
        assertNull(PlaybackManager.getInstance().findTrack(id));
    }

    @Test
    public void deletingPlayingTrackPlaysNext() throws Exception {
        launch(true);
        play("Paper Boats");
        option("Paper Boats", "Delete");
        tapInDialog("Delete");
        assertTrue(phone.waitFor(() -> !"Paper Boats".equals(PlaybackManager.getInstance().getCurrentModel().getName()), 5000));
    }

    @Test
    public void failedDeleteShowsNoSuccess() throws Exception {
        launch(true);
        new File(store("_data", "title", "Harbour Walk")).delete();
        option("Harbour Walk", "Delete");
        tapInDialog("Delete");
        phone.pass(500);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void setsRingtoneOnlyWhenSettingsMayBeWritten() throws Exception {
        launch(false);
        AppOpsManager ops = act.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), act.getPackageName(), AppOpsManager.MODE_ERRORED);
        option("Copper Rain", "Set as ringtone");
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + act.getPackageName(), settings.getDataString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(act, RingtoneManager.TYPE_RINGTONE));
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), act.getPackageName(), AppOpsManager.MODE_ALLOWED);
        option("Copper Rain", "Set as notification sound");
        assertEquals(Uri.parse("content://media/external/audio/media/" + store("_id", "title", "Copper Rain")),
                RingtoneManager.getActualDefaultRingtoneUri(act, RingtoneManager.TYPE_NOTIFICATION));
    }

    /** On scoped storage too, a track's path is its file: song info reads it, share sends it. */
    @Test
    public void showsSongInfo() throws Exception {
        launch(false);
        option("Copper Rain", "Song info");
        assertTrue(phone.waitFor(() -> dialog().isShowing() && dialogTexts().contains("File info"), 5000));
        assertEquals("Song: Copper Rain\nDuration: 00:05\nArtist: The Lanterns\nAlbum: Night Roads\nType: audio/flac\n"
                + "Bitrate: 44000 bps\nSample rate: 11025 Hz\nYear: 2021\nComposer: The Lanterns\nChannels: 1\nGenre: Rock\n"
                + "File path: " + new File(music, "The Lanterns - Copper Rain.flac"), dialogTexts().get(1));
    }

    @Test
    public void sharesSongFile() throws Exception {
        launch(false);
        option("Copper Rain", "Share");
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.ralbenor.smartmusicplayer.provider/external_files/Music/The%20Lanterns%20-%20Copper%20Rain.flac"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
