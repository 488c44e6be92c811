package com.ralbenor.smartmusicplayer.fragment;

import android.view.View;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.adapter.TrackAdapter;
import com.ralbenor.smartmusicplayer.model.SectionModel;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;

import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.MediaLibrary;

public class FragmentAllSong extends MusicListFragment<TrackModel> {

    private SectionModel sectionModel, currentSectionModel;
    private boolean cacheSaved;

    @Override
    public BaseRecyclerAdapter createAdapter(final ArrayList<TrackModel> list) {
        // The previous section model is released before the adapter takes the current one.
        if (currentSectionModel != null) {
            currentSectionModel.onDestroy();
            currentSectionModel = null;
        }
        currentSectionModel = sectionModel;
        TrackAdapter adapter = new TrackAdapter(mMainActivity, list, currentSectionModel, null);
        adapter.setListener(new TrackAdapter.TrackActionListener() {
            @Override
            public void onMenuClick(View view, TrackModel model) {
                mMainActivity.showTrackOptionsSimple(model, true);
            }

            @Override
            public void onFavouriteChanged(TrackModel model, boolean isFavourite) {
                mMainActivity.toggleFavorite(model, 8, isFavourite);
            }


        });
        // Playback starts from the tapped track, with the list given to this adapter as the queue.
        adapter.setOnItemClickListener((model) -> mMainActivity.playTrackList(list, model));
        // The index bar and preview are shown only when a section model exists. That happens only
        // after a successful load has built one.
        mRecyclerView.setIndexBarVisibility(sectionModel != null);
        mRecyclerView.setPreviewVisibility(sectionModel != null);
        return adapter;
    }

    @Override
    public Observable<PagedList<TrackModel>> createSource() {
        return mMainActivity.resourceLoader.loadAsync(() -> {
            ArrayList<TrackModel> list = MediaLibrary.queryTracks(mMainActivity, false, keyword);
            PagedList<TrackModel> pagedList = new PagedList<>(200);
            pagedList.setItems(list);
            return pagedList;
        });
    }

    @Override
    public int getEmptyTitleResId() {
        return R.string.title_no_song;
    }

    @Override
    public void setupContent() {
        configureLayout(2);
        setIndexBarEnabled(true);
    }

    @Override
    public void onItemsLoaded(ArrayList<TrackModel> list, int size, boolean success) {
        super.onItemsLoaded(list, size, success);
        // Sections are rebuilt after each successful load. Cache slot 14 is seeded only when it is
        // empty or null, the loaded list has items, and this fragment has not saved it before. The
        // clone is a separate ArrayList, so adding or removing items in the adapter list later
        // does not change the cached copy.
        if (success) {
            sectionModel = mMainActivity.cacheHelper.createSection(list);
            ArrayList songsInCache = mMainActivity.cacheHelper.getCachedList(14);
            if ((songsInCache == null || songsInCache.size() == 0) && list != null && list.size() > 0 && !cacheSaved) {
                cacheSaved = true;
                mMainActivity.cacheHelper.saveCachedList(14, (ArrayList) list.clone());
            }
        }
    }
}
