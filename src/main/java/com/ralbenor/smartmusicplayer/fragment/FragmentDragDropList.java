/*
 * Shows the playback queue as a list that can be reordered, hosted inside a FragmentDragDrop
 * parent. Tapping, dragging, swiping a row away or opening its menu is only forwarded to that
 * parent, which carries out the change. createSource copies the PlaybackManager playlist into a
 * PagedList off the main thread. createAdapter wires each new adapter to a single shared
 * ItemTouchHelper. After every data change the list scrolls to the current track index, and
 * setListEditMode(false) marks the rows stale so the next load reads the queue again.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.text.Html;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.ItemTouchHelper;

import butterknife.BindView;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.adapter.TrackListPlayAdapter;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;
import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;

import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.ItemTouchCallback;
import unnamed.PlaybackManager;

public class FragmentDragDropList extends MusicListFragment<TrackModel>
{

    /**
     * Set by FragmentDragDropList_ViewBinding from R.id.btn_back and set back to null when that
     * binding is unbound.
     */
    @BindView(R.id.btn_back)
    AppCompatTextView mBtnBack;

    /**
     * Created together with touchCallback on the first createAdapter call and kept afterwards, so
     * later adapters reuse it instead of adding a second helper.
     */
    private ItemTouchHelper itemTouchHelper;
    private ItemTouchCallback touchCallback;

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_drag_drop_list_playing;
    }

    @Override
    public int getEmptyTitleResId()
    {
        return R.string.title_no_song;
    }

    @Override
    public BaseRecyclerAdapter createAdapter(final ArrayList<TrackModel> data)
    {
        // Each listener looks up the parent at event time and casts it to FragmentDragDrop, so
        // this fragment must be hosted by that class; while detached the parent is null and the
        // event is dropped.
        final TrackListPlayAdapter adapter = new TrackListPlayAdapter(mMainActivity, data);
        adapter.setOnTrackListener(new TrackListPlayAdapter.OnTrackListener()
        {
            @Override
            public void onMenuClick(View view, TrackModel item)
            {
                FragmentDragDrop parent = (FragmentDragDrop) getParentFragment();
                if (parent != null)
                {
                    parent.showTrackOptions(item);
                }
            }

            @Override
            public void onItemMoved(int from, int to)
            {
                FragmentDragDrop parent = (FragmentDragDrop) getParentFragment();
                if (parent != null)
                {
                    parent.moveItem(from, to);
                }
            }

            @Override
            public void onItemDismissed(TrackModel trackModel, int position)
            {
                FragmentDragDrop parent = (FragmentDragDrop) getParentFragment();
                if (parent != null)
                {
                    parent.removeTrack(trackModel, position);
                }
            }
        });

        // The drag handle starts a drag only once the helper exists; it is created further down in
        // this same call, before any touch can reach a row.
        adapter.setOnStartDragListener(viewHolder ->
        {
            if (itemTouchHelper != null)
            {
                itemTouchHelper.startDrag(viewHolder);
            }
        });
        // The helper is created only once. Later adapters reuse it and just swap the adapter its
        // callback reports moves to, so one list never gets two helpers. It is attached to the
        // current list view each time (a no-op for the same view), so a recreated view gets it too.
        if (itemTouchHelper == null)
        {
            touchCallback = new ItemTouchCallback(adapter);
            touchCallback.setDragEnabled(true);
            itemTouchHelper = new ItemTouchHelper(touchCallback);
        }
        else
        {
            touchCallback.setAdapter(adapter);
        }
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        adapter.setOnItemClickListener(track ->
        {
            FragmentDragDrop parent = (FragmentDragDrop) getParentFragment();
            if (parent != null)
            {
                parent.playTrack(track);
            }
        });
        return adapter;
    }

    @Override
    public void setupRtl()
    {
        try
        {
            // In RTL layouts the back button gets the right-pointing chevron string, read as HTML;
            // any exception is printed and the layout's own text stays.
            mBtnBack.setText(Html.fromHtml(mMainActivity.getString(R.string.icon_chevron_right)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Leaving edit mode drops the rows loaded (and maybe dragged or swiped) so far: the next load,
     * on onSelectedInTab or refreshIfEmpty, reads the queue again.
     */
    public void setListEditMode(boolean editMode)
    {
        if (!editMode)
        {
            setDataLoaded(false);
        }
    }

    @Override
    public void refreshIfEmpty()
    {
        // A track is starting: loaded rows are bound again to show which one is current.
        if (isDataLoaded())
        {
            notifyData();
        }
        super.refreshIfEmpty();
    }

    @Override
    public void refreshView()
    {
        super.refreshView();
        // The super refresh always runs; rows are rebound and scrolled to the current track only
        // when data was loaded and the RecyclerView exists.
        if (isDataLoaded())
        {
            if (mRecyclerView != null)
            {
                onDataChanged();
            }
        }
    }

    @Override
    public Observable<PagedList<TrackModel>> createSource()
    {
        return mMainActivity.resourceLoader.loadAsync(() ->
        {
            // The playlist is shallow-cloned so the page owns its own ArrayList, and later queue
            // changes in PlaybackManager do not alter the rows being shown or dragged; a null or
            // empty queue gives a PagedList with no items set.
            ArrayList<YPYMusicModel> items = PlaybackManager.getInstance().getPlaylist();
            PagedList pagedList = new PagedList(200);
            if (items != null && items.size() > 0)
            {
                pagedList.setItems((ArrayList) items.clone());
            }
            return pagedList;
        });
    }

    @Override
    public void setupContent()
    {
        configureLayout(2);
        mBtnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentDragDrop parent = (FragmentDragDrop) getParentFragment();
                if (parent != null)
                {
                    parent.onBackPressed();
                }
            }
        });
    }

    @Override
    void onDataChanged()
    {
        super.onDataChanged();
        // Posted so the scroll runs after the RecyclerView has taken the new data; for example, a
        // current index of 12 scrolls row 12 into view.
        mRecyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                mRecyclerView.scrollToPosition(PlaybackManager.getInstance().getCurrentIndex());
            }
        });
    }

}
