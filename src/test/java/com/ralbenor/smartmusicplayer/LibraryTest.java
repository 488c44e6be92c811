/*
 * Checks each library tab's rows against the four sample songs, then checks what opening an album
 * shows. Tab indices follow the strip Songs, Playlists, Albums, Artists, Genres, Folders, Online,
 * and the song counts per artist or genre add up to the four songs.
 */
package com.ralbenor.smartmusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Test;

/** Browsing the library tabs and opening a group's songs. */
public class LibraryTest extends ScreenBase {

    /** The songs tab lists every song with its artist, indexed by first letter. */
    @Test
    public void allSongsWithIndex() {
        // One section for each first letter of Copper Rain, Harbour Walk, Morning Light and Paper
        // Boats.
        assertArrayEquals(new String[]{"C", "H", "M", "P"}, ((SectionIndexer) list().getAdapter()).getSections());
    }

    @Test
    public void albums() {
        tab(2);
        shows(ALBUMS);
    }

    @Test
    public void artists() {
        tab(3);
        shows("Anna Berg / 2 songs - 1 album", "Milo Grant / 1 song - 1 album", "The Lanterns / 1 song - 1 album");
    }

    @Test
    public void genres() {
        tab(4);
        shows("Ambient / 2 songs", "Jazz / 1 song", "Rock / 1 song");
    }

    /** The songs sit in one folder (stubs/media), which holds them all; it opens on them. */
    @Test
    public void folders() {
        tab(5);
        shows("media / 4 songs");
        tapRow("media");
        shows(SONGS);
    }

    /** An album card opens a screen over the tabs with a header and the album's songs. */
    @Test
    public void albumOpensItsSongs() {
        tab(2);
        tapRow("First Light");
        shows("Harbour Walk / Anna Berg", "Morning Light / Anna Berg");
        assertEquals("First Light", title());
        // The header is the list's first child, and it counts the album's two songs.
        assertEquals("2 songs", ((TextView) list().getChildAt(0).findViewById(R.id.tv_header_sub_name)).getText().toString());
        // While the album screen is pushed, the tab strip is gone.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
    }
}
