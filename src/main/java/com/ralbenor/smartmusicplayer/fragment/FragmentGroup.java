/*
 * Lists media library groups (artists, albums, albums of one artist, genres or folders) chosen by
 * categoryId and filtered by keyword. createSource runs loadGroups off the main thread and wraps
 * the result in a PagedList. The category also picks the empty-state title, the layout argument
 * and the item width passed to GroupAdapter. Taps and menu clicks go to the activity together with
 * categoryId.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.adapter.GroupAdapter;
import com.ralbenor.smartmusicplayer.model.GroupModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;

import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.MediaLibrary;

public class FragmentGroup extends MusicListFragment<GroupModel>
{

    /**
     * Read only for categoryId 17 as the artist to load albums for; saved under "ob_model" and
     * restored in restoreState, staying 0 when there is no saved bundle.
     */
    private long groupId;

    private ArrayList<GroupModel> loadGroups()
    {
        // Category numbers map to loaders: 3 artists, 2 albums, 17 albums by groupId, 4 genres, 5
        // folders.
        if (categoryId == 3)
        {
            return MediaLibrary.getArtists(mMainActivity, keyword);
        }
        else if (categoryId == 2)
        {
            return MediaLibrary.getAlbums(mMainActivity, keyword);
        }
        else if (categoryId == 17)
        {
            return MediaLibrary.getAlbumsByArtist(mMainActivity, keyword, groupId);
        }
        else if (categoryId == 4)
        {
            return MediaLibrary.getGenres(mMainActivity, keyword);
        }
        else if (categoryId == 5)
        {
            // The folder query also takes a list read from cacheHelper.
            ArrayList cachedTracks = mMainActivity.cacheHelper.getCachedList(14);
            return MediaLibrary.getFolders(
                    mMainActivity,
                    cachedTracks,
                    keyword
            );
        }
        // Any other categoryId yields null, which createSource passes straight to setItems.
        return null;
    }

    @Override
    public int getEmptyTitleResId()
    {
        if (categoryId == 3)
        {
            return R.string.title_no_artist;
        }
        else if (categoryId == 2 || categoryId == 17)
        {
            return R.string.title_no_album;
        }
        else if (categoryId == 4)
        {
            return R.string.title_no_genre;
        }
        else if (categoryId == 5)
        {
            return R.string.title_no_folder;
        }
        // Categories without their own title fall back to the superclass empty title.
        return super.getEmptyTitleResId();
    }

    @Override
    public Observable<PagedList<GroupModel>> createSource()
    {
        return mMainActivity.resourceLoader.loadAsync(() ->
        {
            ArrayList<GroupModel> items = loadGroups();
            PagedList pagedList = new PagedList(200);
            pagedList.setItems(items);

            return pagedList;
        });
    }

    @Override
    public BaseRecyclerAdapter createAdapter(ArrayList<GroupModel> data)
    {
        final GroupAdapter adapter = new GroupAdapter(mMainActivity, data,
                categoryId,
                (categoryId == 5) ? 0 : itemWidth);
        adapter.setOnItemClickListener(group -> mMainActivity.openGroupDetail(categoryId, group));
        adapter.setOnMenuClickListener(new GroupAdapter.GroupMenuListener()
        {
            @Override
            public void onMenuClick(View view, GroupModel item)
            {
                mMainActivity.showGroupOptions(item, categoryId);
            }
        });

        return adapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The key written here must match the one read in restoreState.
        outState.putLong("ob_model", groupId);
    }

    @Override
    public void setupContent()
    {
        if (categoryId == 5)
        {
            configureLayout(2);
        }
        else
        {
            configureLayout(3);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null)
        {
            groupId = savedInstanceState.getLong("ob_model");
        }
    }
}
