/*
 * Lists the tracks marked as favourites. Tapping a row plays the adapter's whole list starting at
 * that track, and the heart toggles favourite status through the activity under list id 8, the
 * same id FragmentPlaylists reads favourites with. The menu opens the simple track options.
 * notifyData and refreshFavorites both lead to onRefresh, which reloads the rows.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.view.View;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.adapter.TrackAdapter;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;

import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;

public class FragmentMyFavorite extends MusicListFragment<TrackModel>
{

    @Override
    public int getEmptyTitleResId()
    {
        return R.string.title_no_song_favorite;
    }

    @Override
    public int getSubInfoResId()
    {
        return R.string.info_empty_state_favorite;
    }

    @Override
    public BaseRecyclerAdapter createAdapter(final ArrayList<TrackModel> data) {
        final TrackAdapter adapter = new TrackAdapter(mMainActivity, data, null);
        adapter.setListener(new TrackAdapter.TrackActionListener() {
            @Override
            public void onFavouriteChanged(TrackModel item, boolean newFavouriteStatus) {
                // List id 8 is also the cached list FragmentPlaylists reads to mark favourite
                // tracks.
                mMainActivity.toggleFavorite(item, 8, newFavouriteStatus);
            }

            @Override
            public void onMenuClick(View view, TrackModel item) {
                mMainActivity.showTrackOptionsSimple(item, false);
            }
        });

        // data is the list this adapter was built from, so the queue is exactly the rows shown,
        // starting at the tapped track.
        adapter.setOnItemClickListener(track -> mMainActivity.playTrackList(data, track));
        return adapter;
    }

    @Override
    public Observable<PagedList<TrackModel>> createSource()
    {
        return null;
    }

    @Override
    public void notifyData()
    {
        super.notifyData();
        // When no adapter exists yet, the super call has nothing to redraw, so a full refresh is
        // started instead.
        if (adapter == null)
        {
            onRefresh();
        }
    }

    /**
     * Called by the activity after a favourite changed: reloads the list from the cache.
     */
    public void refreshFavorites()
    {
        onRefresh();
    }

    @Override
    public void setupContent()
    {
        configureLayout(2);
    }
}
