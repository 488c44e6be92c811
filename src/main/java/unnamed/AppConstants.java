/*
 * Constants shared across screens: the album-art content URI, the premium rank icons, and the
 * per-tab tables that choose each library tab's fragment and its sort dialog. Every TAB_ array is
 * read with the same tab index. Adding or reordering a tab therefore means editing all of them
 * together, or tabs get another tab's dialog or keys.
 */
package unnamed;

import android.net.Uri;

import com.ralbenor.smartmusicplayer.R;

/**
 * Shared constants. The TAB_ arrays are parallel: index i describes tab i of array_tab_titles.
 * A tab without a sort dialog has layout 0, null keys and empty id and type arrays.
 */
public interface AppConstants {

    /**
     * Content URI of the media store's external album art.
     */
    Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * One icon per premium rank; rank r uses index r - 1.
     */
    int[] MEMBER_ICONS = {R.drawable.ic_member_1, R.drawable.ic_member_2, R.drawable.ic_member_3};

    // Songs, playlists, albums, artists, genres, folders, online
    int[] TAB_TYPES = {1, 6, 2, 3, 4, 5, 19};

    /**
     * Four of the seven entries name FragmentGroup, so those tabs differ only by their other TAB_
     * entries, such as their type 2 to 5.
     */
    String[] TAB_FRAGMENT_CLASSES = {
            "com.ralbenor.smartmusicplayer.fragment.FragmentAllSong",
            "com.ralbenor.smartmusicplayer.fragment.FragmentPlaylists",
            "com.ralbenor.smartmusicplayer.fragment.FragmentGroup",
            "com.ralbenor.smartmusicplayer.fragment.FragmentGroup",
            "com.ralbenor.smartmusicplayer.fragment.FragmentGroup",
            "com.ralbenor.smartmusicplayer.fragment.FragmentGroup",
            "com.ralbenor.smartmusicplayer.fragment.FragmentOnlineMusic"
    };

    // Sort types MediaLibrary knows: 0 name, 1 album, 2 artist, 3 duration, 4 date,
    // 5 number of songs/tracks, 6 number of albums.
    int[][] TAB_FILTER_TYPES = {
            {0, 1, 2, 3, 4},
            {},
            {0, 5},
            {0, 5, 6},
            {0},
            {},
            {}
    };

    /**
     * Indices 1, 5 and 6 (playlists, folders, online) hold 0, the marker for no sort dialog.
     */
    int[] TAB_FILTER_LAYOUTS = {
            R.layout.dialog_filter_song,
            0,
            R.layout.dialog_filter_album,
            R.layout.dialog_filter_artist,
            R.layout.dialog_filter_genre,
            0,
            0
    };

    /**
     * Null at exactly the indices whose layout is 0, so a tab with a dialog always has a key for
     * its chosen sort type.
     */
    String[] TAB_FILTER_TYPE_KEYS = {
            "track_filter_type", null, "album_filter_type", "artist_filter_type", "genre_filter_type", null, null
    };

    /**
     * Null at the same indices as TAB_FILTER_TYPE_KEYS, so the two keys of a tab are either both
     * present or both absent.
     */
    String[] TAB_ASCENDING_KEYS = {
            "track_ascending_type", null, "album_ascending_type", "artist_ascending_type", "genre_ascending_type", null, null
    };

    // Radio button per sort type, parallel to TAB_FILTER_TYPES
    int[][] TAB_FILTER_VIEW_IDS = {
            {R.id.rb_sort_name, R.id.rb_sort_album, R.id.rb_sort_artist, R.id.rb_sort_duration, R.id.rb_sort_date},
            {},
            {R.id.rb_sort_name, R.id.rb_sort_tracks},
            {R.id.rb_sort_name, R.id.rb_sort_tracks, R.id.rb_sort_albums},
            {R.id.rb_sort_name},
            {},
            {}
    };

    // dialog_filter_detail_song, read under "d_track_filter_type"
    int[] DETAIL_FILTER_VIEW_IDS = {R.id.rb_sort_name, R.id.rb_sort_album, R.id.rb_sort_artist, R.id.rb_sort_duration, R.id.rb_sort_date};

    /**
     * Pairs index by index with DETAIL_FILTER_VIEW_IDS, in the same order as tab 0's table:
     * rb_sort_name is 0, and rb_sort_date is 4.
     */
    int[] DETAIL_FILTER_TYPES = {0, 1, 2, 3, 4};
}
