/*
 * Lists tracks loaded for the current keyword through OnlineMusicLoader, run through the
 * activity's resourceLoader off the main thread. Row actions match the favourites list: a tap
 * plays the shown list from that track, the heart toggles favourite status under list id 8, and
 * the menu opens the simple track options.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.view.View;

import com.ralbenor.smartmusicplayer.adapter.TrackAdapter;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;

import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.OnlineMusicLoader;

public class FragmentOnlineMusic extends MusicListFragment<TrackModel>
{

    @Override
    public Observable<PagedList<TrackModel>> createSource()
    {
        return mMainActivity.resourceLoader.loadAsync(() -> OnlineMusicLoader.loadTracks(
                mMainActivity,
                keyword,
                1
        ));
    }

    @Override
    public BaseRecyclerAdapter createAdapter(final ArrayList<TrackModel> data) {
        final TrackAdapter adapter = new TrackAdapter(mMainActivity, data, null);
        adapter.setListener(new TrackAdapter.TrackActionListener() {
            @Override
            public void onFavouriteChanged(TrackModel item, boolean newFavouriteStatus) {
                mMainActivity.toggleFavorite(item, 8, newFavouriteStatus);
            }

            @Override
            public void onMenuClick(View view, TrackModel item) {
                mMainActivity.showTrackOptionsSimple(item, false);
            }
        });

        // Playback gets the adapter's own data list, so the queue matches the loaded results.
        adapter.setOnItemClickListener(track -> mMainActivity.playTrackList(data, track));
        return adapter;
    }

    @Override
    public void setupContent()
    {
        configureLayout(2);
    }
}
