/*
 * Lists saved playlists below a fixed header. The header holds four shortcut tiles (most played,
 * recently added, recently played, favourites) and an add-playlist row, and is handed to
 * PlaylistAdapter as its first row, which is why notifyItem shifts indices by one. setupContent
 * must run first: it sets the database used by createSource, the playlistManager used for create,
 * rename and delete, and headerView. Each row's menu is a bottom-sheet OptionsDialog whose item
 * ids choose play all (-9), rename (-1) or delete (-2). Play all reads the playlist's tracks on a
 * background executor, marks favourites from the cached list and starts playback on the UI thread.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.adapter.PlaylistAdapter;
import com.ralbenor.smartmusicplayer.db.AppDatabase;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.AbstractModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.AppExecutors;
import unnamed.BaseRecyclerAdapter;
import unnamed.DatabaseProvider;
import unnamed.OptionsDialog;
import unnamed.OptionsMenuBuilder;
import unnamed.PlaylistManager;
import unnamed.PlaylistModel;
import unnamed.ResultCallback;
import unnamed.TrackEntity;

public class FragmentPlaylists extends MusicListFragment<PlaylistModel>
{

    /**
     * Built by setupHeader and passed to every PlaylistAdapter created, so adapter positions are
     * one greater than indices in items.
     */
    private LinearLayout headerView;

    /**
     * The options sheet currently shown, or null; cleared on cancel and in onDestroy.
     */
    private OptionsDialog optionsDialog;

    /**
     * Set in setupContent; until then createSource returns null instead of a page.
     */
    private AppDatabase database;

    /**
     * Taken from the activity in setupContent; while it is null, creating, renaming and deleting
     * do nothing.
     */
    private PlaylistManager playlistManager;

    private void dismissOptionsDialog()
    {
        // Any exception from dismiss is printed and swallowed, and in that case optionsDialog
        // keeps its old value.
        try
        {
            if (optionsDialog != null)
            {
                optionsDialog.dismiss();

                optionsDialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setupHeader()
    {
        // Inflated without a parent; PlaylistAdapter decides where it is placed.
        headerView = (LinearLayout) LayoutInflater.from(mMainActivity).inflate(R.layout.item_header_playlist, null);
        LinearLayout layoutHistoryHeader1 = headerView.findViewById(R.id.layout_history_header1);
        LinearLayout layoutHistoryHeader2 = headerView.findViewById(R.id.layout_history_header2);
        if (mMainActivity.isRtl())
        {
            // RTL
            ((TextView) headerView.findViewById(R.id.tv_history)).setGravity(Gravity.END);
            ((TextView) headerView.findViewById(R.id.tv_my_playlist)).setGravity(Gravity.END);
        }
        // Two tiles per row; the second tile of each row passes spaceStart true to get a start
        // margin. Each special playlist tile sends its title, icon, circle drawable and a fixed
        // negative id to openSpecialPlaylist.
        addHeaderItem(layoutHistoryHeader1, R.color.color_most_played, R.string.title_most_played,
                R.drawable.ic_topchart_36dp, false,
                new ActionCallback()
                {
                    @Override
                    public void onAction()
                    {
                        mMainActivity.openSpecialPlaylist(
                                R.string.title_most_played,
                                R.drawable.ic_topchart_36dp,
                                R.drawable.circle_most_played,
                                -14L
                        );
                    }
                });
        addHeaderItem(layoutHistoryHeader1, R.color.color_recent_added, R.string.title_recently_added,
                R.drawable.ic_recent_added_36dp, true,
                new ActionCallback()
                {
                    @Override
                    public void onAction()
                    {
                        mMainActivity.openSpecialPlaylist(
                                R.string.title_recently_added,
                                R.drawable.ic_recent_added_36dp,
                                R.drawable.circle_recently_added,
                                -16L
                        );
                    }
                });
        addHeaderItem(layoutHistoryHeader2, R.color.color_recent_played, R.string.title_recently_played,
                R.drawable.ic_recent_played_36dp, false,
                new ActionCallback()
                {
                    @Override
                    public void onAction()
                    {
                        mMainActivity.openSpecialPlaylist(
                                R.string.title_recently_played,
                                R.drawable.ic_recent_played_36dp,
                                R.drawable.circle_recently_played,
                                -15L
                        );
                    }
                });
        addHeaderItem(layoutHistoryHeader2, R.color.color_heart, R.string.title_my_favorites,
                R.drawable.ic_heart_pink_36dp, true,
                new ActionCallback()
                {
                    @Override
                    public void onAction()
                    {
                        // Unlike the other three tiles, favourites opens its own screen rather
                        // than a special playlist.
                        mMainActivity.openMyFavorites();
                    }
                });

        // In RTL layouts the add row's indicator becomes the left chevron and its label aligns to
        // the end.
        if (mMainActivity.isRtl())
        {
            // RTL
            ((AppCompatTextView) headerView.findViewById(R.id.img_add_indicator)).setText(
                    Html.fromHtml(mMainActivity.getString(R.string.icon_chevron_left)));
            ((TextView) headerView.findViewById(R.id.tv_add_name)).setGravity(Gravity.END);
        }

        headerView.findViewById(R.id.layout_add_playlist).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null model asks the manager for a new playlist, and the result is appended as
                // a row.
                createPlaylistAsync(null, new ResultCallback<PlaylistModel>()
                {
                    @Override
                    public void onResult(PlaylistModel item)
                    {
                        addItem(item);
                    }
                });
            }
        });
    }

    private void loadPlaylistTracks(final PlaylistModel playlist)
    {
        // The dialog shown here is closed by hideProgressDialog in the UI runnable below; that
        // runnable is still posted when the query throws, because the exception is caught first.
        mMainActivity.showLoadingDialog();
        AppExecutors.getInstance().getBackgroundExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                final ArrayList data = new ArrayList<>();
                try
                {
                    // This runs on the background executor, so the database read stays off the
                    // main thread.
                    List<TrackEntity> dataQuery = database.playlistTrackDao().getTracks(playlist.getId());
                    if (dataQuery != null && dataQuery.size() > 0)
                    {
                        AbstractModel track;

                        // The favourites list is read once, not once per track.
                        ArrayList favourites = mMainActivity.cacheHelper.getCachedList(8);

                        for (TrackEntity e : dataQuery)
                        {
                            // Entities that convert to null are skipped; each kept track gets its
                            // favourite flag from the cached list.
                            track = e.toModel();
                            if (track != null)
                            {
                                track.setFavorite(mMainActivity.cacheHelper.isFavorite(favourites, track.getId()));
                                data.add(track);
                            }
                        }
                        dataQuery.clear();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                mMainActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mMainActivity.hideProgressDialog();
                        // An empty playlist or a failed read only closes the dialog; otherwise,
                        // for example, 12 tracks become the queue and playback starts at index 0.
                        if (data.size() > 0)
                        {
                            mMainActivity.playTrackList(data, (TrackModel) data.get(0));
                        }
                    }
                });
            }
        });
    }

    private void showPlaylistOptions(final PlaylistModel playItem)
    {
        if (mMainActivity != null)
        {
            OptionsMenuBuilder builder = new OptionsMenuBuilder(
                    mMainActivity,
                    R.style.AppTheme_BottomSheetDialog
            );
            builder.setMode(0);
            builder.setBackgroundColor(mMainActivity.getResources().getColor(R.color.dialog_bg_color));
            builder.setItemTextColor(mMainActivity.getResources().getColor(R.color.dialog_color_text));
            builder.setDividerBackground(R.drawable.dialog_divider);
            builder.setExpandOnStart(true);
            builder.setAccentColor(getResources().getColor(R.color.dialog_color_accent));

            // Ids match the items added below: -9 plays all, -1 renames, -2 deletes; any other id,
            // such as the title or divider, does nothing.
            builder.setItemClickListener(item ->
            {
                int itemId = item.getItemId();
                if (itemId != -9)
                {
                    if (itemId != -2)
                    {
                        if (itemId == -1)
                        {
                            createPlaylistAsync(playItem, new ResultCallback<PlaylistModel>()
                            {
                                @Override
                                public void onResult(PlaylistModel renamedPlaylist)
                                {
                                    mMainActivity.showShortToastRes(R.string.info_save_all_done);
                                    // The renamed model replaces its row via addOrUpdateItem, and
                                    // replaceItem keeps the old row's counts.
                                    addOrUpdateItem(renamedPlaylist, false);
                                }
                            });
                        }
                    }
                    else
                    {
                        // removeItem is the callback, so the row is dropped only when the manager
                        // reports the deletion.
                        deletePlaylistAsync(playItem, FragmentPlaylists.this::removeItem);
                    }
                }
                else
                {
                    loadPlaylistTracks(playItem);
                }
            });
            builder.addTitleItem(R.string.title_options);
            builder.addDividerItem();
            // Play all is offered only for a non-empty playlist; an empty one shows just rename
            // and delete.
            if (playItem.getSize() > 0L)
            {
                builder.addItem(
                        -9, R.string.title_play_all, mMainActivity.loadDrawable(R.drawable.ic_menu_play_24dp)
                );
            }
            builder.addItem(
                    -1, R.string.title_rename_playlist, mMainActivity.loadDrawable(R.drawable.ic_menu_edit_24dp)
            );
            builder.addItem(
                    -2, R.string.title_delete_playlist,
                    mMainActivity.loadDrawable(R.drawable.ic_menu_delete_24dp)
            );
            // Kept in the field so that cancel and onDestroy can dismiss it.
            optionsDialog = builder.createDialog();

            optionsDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            dismissOptionsDialog();
                        }
                    }
            );

            optionsDialog.show();
        }
    }

    @Override
    public Observable<PagedList<PlaylistModel>> createSource() {
        return mMainActivity.resourceLoader.loadAsync(() ->
        {
            if (database != null)
            {
                ArrayList<PlaylistModel> items;
                // A non-empty keyword is wrapped in % wildcards before reaching the DAO; for
                // example, "rock" becomes "%rock%". An empty keyword loads every playlist.
                if (!TextUtils.isEmpty(keyword))
                {
                    items = (ArrayList<PlaylistModel>) database.playlistDao().search("%" + keyword + "%");
                }
                else
                {
                    items = (ArrayList<PlaylistModel>) database.playlistDao().getAll();
                }
                PagedList pagedList = new PagedList(200);
                pagedList.setItems(items);

                return pagedList;
            }
            return null;
        });
    }

    @Override
    public void onDestroy()
    {
        // The dialog is closed before super.onDestroy so it does not outlive the fragment.
        dismissOptionsDialog();
        super.onDestroy();
    }

    @Override
    public void setupContent()
    {
        configureLayout(2);
        // The database is fetched with the application context rather than the activity.
        database = DatabaseProvider.getInstance(mMainActivity.getApplicationContext()).getDatabase();
        playlistManager = mMainActivity.playlistManager;
        setupHeader();
    }

    @Override
    void replaceItem(PlaylistModel from, PlaylistModel to)
    {
        // The incoming model takes the track count and size of the row it replaces; from is left
        // unchanged.
        to.setNumberTrack(from.getNumberTrack());
        to.setSize(from.getSize());
    }

    @Override
    public BaseRecyclerAdapter createAdapter(ArrayList<PlaylistModel> data) {
        final PlaylistAdapter adapter = new PlaylistAdapter(mMainActivity, data, headerView);

        adapter.setOnItemClickListener(playlist -> mMainActivity.openPlaylist(playlist));

        adapter.setOnMenuClickListener(new PlaylistAdapter.PlaylistMenuListener() {
            @Override
            public void onMenuClick(View view, PlaylistModel item) {
                showPlaylistOptions(item);
            }
        });
        return adapter;
    }

    private void deletePlaylistAsync(PlaylistModel playlistModel, ResultCallback<PlaylistModel> callback)
    {
        if (playlistManager != null)
        {
            playlistManager.deletePlaylist(playlistModel, callback);
        }
    }

    private void addHeaderItem(LinearLayout parent, int colorResId, int titleResId,
                               int iconResId, boolean spaceStart, ActionCallback callback)
    {
        // Inflated against the row for its layout params but not attached; it is added below with
        // weighted params.
        View headerItem = LayoutInflater.from(mMainActivity).inflate(R.layout.item_header, parent, false);

        AppCompatImageView imgIcon = headerItem.findViewById(R.id.img_icon);
        AppCompatTextView tvName = headerItem.findViewById(R.id.tv_name);
        LinearLayout layoutAction = headerItem.findViewById(R.id.layout_action);

        // A resource id of 0 skips the colour or icon and keeps the layout's default.
        if (colorResId != 0)
        {
            layoutAction.setBackgroundColor(
                    mMainActivity.getResources().getColor(colorResId)
            );
        }

        if (mMainActivity.isRtl())
        {
            // RTL
            tvName.setGravity(Gravity.END);
        }

        tvName.setText(titleResId);
        if (iconResId != 0)
        {
            imgIcon.setImageResource(iconResId);
        }
        headerItem.findViewById(R.id.layout_action).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (callback != null)
                {
                    callback.onAction();
                }
            }
        });

        // Width 0 with weight 1 splits a row evenly between its two tiles.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        lp.setMarginStart(spaceStart ? (int) mMainActivity.getResources().getDimension(R.dimen.dialog_margin) : 0);
        parent.addView(headerItem, lp);
    }

    @Override
    public void notifyItem(int selectedIndex)
    {
        // Shifts past the header row: list index 0 is adapter position 1.
        super.notifyItem(selectedIndex + 1);
    }

    /**
     * Adds delta (-1 for one removed track) to the track count of the first playlist whose id
     * equals playlistId and redraws its row. Does nothing when the list is empty or no id matches.
     */
    public void updateTrackCount(long playlistId, int delta)
    {
        // cap nhat number
        try
        {
            // Only the first playlist with a matching id is changed. For example, index 3 holding
            // 10 tracks with delta -1 becomes 9 and redraws adapter position 4. Any exception is
            // printed and ignored.
            if (mMainActivity != null && adapter != null
                    && items != null && items.size() > 0)
            {
                for (PlaylistModel playlist : items)
                {
                    if (playlist.getId() == playlistId)
                    {
                        playlist.setNumberTrack(playlist.getNumberTrack() + delta);
                        notifyItem(items.indexOf(playlist));
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void createPlaylistAsync(PlaylistModel playlistModel, ResultCallback<PlaylistModel> callback)
    {
        if (playlistManager != null)
        {
            // Callers pass null to create a playlist and an existing model to rename it.
            playlistManager.createOrRenamePlaylist(playlistModel, callback);
        }
    }

}
