/*
 * Shows the tracks that match one FilterTrackModel (an artist, album, year, folder, genre or
 * playlist) below a header row with the filter's title, image, a track count and a play-all
 * button. The filter comes back from the saved bundle in restoreState, and setupHeader then uses
 * it to fill in the header's title and image. createSource runs queryTracks through the activity's
 * resource loader and wraps the result in a PagedList. createAdapter hands headerView to
 * TrackAdapter, so adapter rows sit one position after list indices. onDataChanged and
 * updateEmptyState keep the header's count, its visibility and the play-all button in step with
 * the loaded items.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.adapter.TrackAdapter;
import com.ralbenor.smartmusicplayer.db.AppDatabase;
import com.ralbenor.smartmusicplayer.model.FilterTrackModel;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.imageloader.GlideImageLoader;
import com.ralbenor.smartmusicplayer.ypylibs.model.AbstractModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.BaseRecyclerAdapter;
import unnamed.CropCircleTransformation;
import unnamed.DatabaseProvider;
import unnamed.MediaLibrary;
import unnamed.StringHelper;
import unnamed.TrackEntity;

public class FragmentDetailTrack extends MusicListFragment<TrackModel> {

    /**
     * Inflated in setupHeader and given to TrackAdapter as its header row. It is made INVISIBLE,
     * not GONE, while there is no adapter or no items.
     */
    private View headerView;
    private AppCompatTextView headerSubtitleView;
    private View playAllLayout;

    /**
     * One transformation is shared by every header image load, so each image is cropped to a
     * circle.
     */
    private CropCircleTransformation circleTransformation = new CropCircleTransformation();


    /**
     * Picks the starting track for the play-all button.
     */
    private Random random = new Random();

    /**
     * Restored from the saved bundle under "ob_model". While it is null, queryTracks returns an
     * empty list and setupHeader leaves the title and image as inflated.
     */
    private FilterTrackModel filterModel;

    /**
     * Plays the whole list, starting from a uniformly chosen track. For example, with 5 items
     * nextInt(5) gives 0..4. It does nothing when the list is null or empty.
     */
    private void playRandomSong() {
        if (items != null && items.size() > 0) {
            int position = random.nextInt(items.size());
            mMainActivity.playTrackList(items, items.get(position));
        }
    }

    @Override
    void updateEmptyState() {
        super.updateEmptyState();
        boolean hasItems = items != null && items.size() > 0;
        if (headerView != null) {
            if (adapter != null) {
                headerView.setVisibility(hasItems ? View.VISIBLE : View.INVISIBLE);
            } else {
                headerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    void onDataChanged() {
        super.onDataChanged();
        updateHeaderText();
    }

    /**
     * Needs setupHeader to have run first, because playAllLayout and headerSubtitleView are only
     * assigned there. Category 12 counts ringtones and every other category counts songs. Both the
     * singular and the plural resource are passed to formatQuantity.
     */
    private void updateHeaderText() {
        int count = items != null ? items.size() : 0;
        playAllLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count > 0) {
            String text;
            if (categoryId == 12) {
                text = StringHelper.formatQuantity(mMainActivity, count, R.string
                        .format_ringtone, R.string.format_ringtones);
            } else {
                text = StringHelper.formatQuantity(mMainActivity, count, R.string
                        .format_number_song, R.string.format_number_songs);
            }
            headerSubtitleView.setText(text);
            headerSubtitleView.setVisibility(View.VISIBLE);
        } else {
            headerSubtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Positive ids are the only ones that can match, so the negative built-in lists (-14, -15,
     * -16) and the no-playlist id 0 always return false.
     */
    public boolean isPlaylistId(long playlistId) {
        return filterModel != null && playlistId > 0 && filterModel.getPlaylistId() == playlistId;
    }

    /**
     * When no adapter has been built yet, this also starts a load after the base refresh.
     */
    @Override
    public void refreshIfEmpty() {
        super.refreshIfEmpty();
        if (adapter == null) {
            loadData();
        }
    }

    /**
     * queryTracks returns its complete result, and it becomes the items of a single PagedList
     * built with 200.
     */
    @Override
    public Observable<PagedList<TrackModel>> createSource() {
        return mMainActivity.resourceLoader.loadAsync(() -> {
            ArrayList<TrackModel> list = queryTracks();
            PagedList<TrackModel> pagedList = new PagedList<>(200);
            pagedList.setItems(list);
            return pagedList;
        });
    }

    /**
     * Filters are checked in a fixed order: artist, album, year, folder, genre, then playlist. The
     * first one that is set wins; a filter with both an artist id and an album id lists the
     * artist's tracks. A null filter, an unmatched playlist id or any exception gives an empty
     * list.
     */
    private ArrayList<TrackModel> queryTracks() {
        try {
            if (filterModel != null) {
                if (filterModel.getArtistId() > 0) {
                    return MediaLibrary.getTracksByArtist(mMainActivity, filterModel.getArtistId(), keyword);
                }
                if (filterModel.getAlbumId() > 0) {
                    return MediaLibrary.getTracksByAlbum(mMainActivity, filterModel.getAlbumId(), keyword);
                }
                if (filterModel.getYear() > 0) {
                    return MediaLibrary.getTracksByYear(mMainActivity, filterModel.getYear(), keyword);
                }
                if (!TextUtils.isEmpty(filterModel.getFolderPath())) {
                    return MediaLibrary.getTracksInFolder(mMainActivity, filterModel.getFolderPath(), keyword);
                }
                if (filterModel.getGenreId() > 0) {
                    return MediaLibrary.getTracksByGenre(mMainActivity, filterModel.getGenreId(), keyword);
                }
                // Zero means no playlist, so a filter with no criteria set at all falls through to
                // the empty list.
                long playlistId = filterModel.getPlaylistId();
                if (playlistId != 0) {
                    AppDatabase database = DatabaseProvider.getInstance(mMainActivity.getApplicationContext()).getDatabase();
                    List<TrackEntity> entries = null;
                    // Positive ids are stored playlists and the only ones that apply keyword.
                    // -14 reads the most played and -15 the recently played tracks, each capped
                    // at 50; -16 is the newest local tracks. Other negative ids give an empty list.
                    if (playlistId == -16) {
                        return MediaLibrary.getRecentlyAddedTracks(mMainActivity, 50);
                    }
                    if (playlistId > 0) {
                        if (!TextUtils.isEmpty(keyword)) {
                            // The keyword is wrapped in % for a substring LIKE match, so "rock" is
                            // sent as "%rock%".
                            entries = database.playlistDao().searchInPlaylist(filterModel.getPlaylistId(), "%" + keyword + "%");
                        } else {
                            entries = database.playlistDao().getByPlaylist(filterModel.getPlaylistId());
                        }
                    } else if (playlistId == -14) {
                        entries = database.trackDao().getMostPlayed(50);
                    } else if (playlistId == -15) {
                        entries = database.trackDao().getRecent(50);
                    }
                    if (entries != null && entries.size() > 0) {
                        ArrayList models = new ArrayList<>();
                        // Favourites live in cache slot 8. If that slot is not loaded yet it is
                        // loaded here, but favoriteIds stays null for this pass, so isFavorite is
                        // handed null for every entity.
                        ArrayList favoriteIds = mMainActivity.cacheHelper.getCachedList(8);
                        if (favoriteIds == null) {
                            mMainActivity.cacheHelper.loadCachedList(mMainActivity, 8);
                        }
                        for (TrackEntity entity : entries) {
                            // Entities whose toModel returns null are skipped, so the result can
                            // be shorter than the entries.
                            AbstractModel model = entity.toModel();
                            if (model != null) {
                                model.setFavorite(mMainActivity.cacheHelper.isFavorite(favoriteIds, model.getId()));
                                models.add(model);
                            }
                        }
                        return models;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public void setupContent() {
        // setupHeader must run before createAdapter, because createAdapter passes headerView to
        // the adapter.
        configureLayout(2);
        setupHeader();
    }

    /**
     * The image source is picked in priority order: the filter's Uri, then its image resource,
     * then an icon-and-background pair (both non-zero, icon centred inside), and otherwise the
     * default rectangle drawable cropped to a circle.
     */
    private void setupHeader() {
        headerView = LayoutInflater.from(mMainActivity).inflate(R.layout.item_header_track, null);
        AppCompatTextView headerTitleView = headerView.findViewById(R.id.tv_header_name);
        headerSubtitleView = headerView.findViewById(R.id.tv_header_sub_name);
        ImageView imageView = headerView.findViewById(R.id.img_header_track);
        playAllLayout = headerView.findViewById(R.id.layout_ripple_play_all);
        playAllLayout.setOnClickListener(view -> playRandomSong());
        if (filterModel != null) {
            headerTitleView.setText(filterModel.getTitle());
            headerTitleView.setSelected(true);
            // The subtitle starts empty; updateHeaderText fills it in once items load.
            headerSubtitleView.setText("");
            Uri uri = filterModel.getImg();
            if (uri != null) {
                GlideImageLoader.displayImage(mMainActivity, imageView, uri, circleTransformation, R.drawable.ic_circle_music_default);
            } else if (filterModel.getResImg() != 0) {
                GlideImageLoader.displayImage(mMainActivity, imageView, filterModel.getResImg(), circleTransformation);
            } else {
                if (filterModel.getResIconImg() != 0 && filterModel.getResBgImg() != 0) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setImageResource(filterModel.getResIconImg());
                    imageView.setBackgroundResource(filterModel.getResBgImg());
                } else {
                    GlideImageLoader.displayImage(mMainActivity, imageView, R.drawable.ic_rect_music_default, circleTransformation);
                }
            }
        }
    }

    /**
     * Taps play the whole loaded list from the tapped track. The menu passes filterModel along
     * with the track, so the options can depend on the list being viewed.
     */
    @Override
    public BaseRecyclerAdapter createAdapter(final ArrayList<TrackModel> list) {
        TrackAdapter adapter = new TrackAdapter(mMainActivity, list, headerView);
        adapter.setListener(new TrackAdapter.TrackActionListener() {
            @Override
            public void onMenuClick(View view, TrackModel model) {
                mMainActivity.showTrackOptions(model, filterModel, false);
            }

            @Override
            public void onFavouriteChanged(TrackModel model, boolean isFavourite) {
                mMainActivity.toggleFavorite(model, 8, isFavourite);
            }
        });
        adapter.setOnItemClickListener((model) -> mMainActivity.playTrackList(list, model));
        return adapter;
    }

    @Override
    public int getEmptyTitleResId() {
        // Category 12 shows a no-ringtones message; every other category uses the no-songs text.
        if (categoryId == 12) {
            return R.string.title_no_ringtone;
        } else {
            return R.string.title_no_song;
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            filterModel = savedInstanceState.getParcelable("ob_model");
        }
    }

    @Override
    public void notifyItem(int position) {
        // The header takes adapter position 0, so list index 3 is adapter row 4.
        super.notifyItem(position + 1);
    }

    @Override
    void replaceItem(TrackModel model, TrackModel oldModel) {
        // After the base replacement, the new name and artist are also copied onto the old model
        // object, so anything still holding oldModel sees the edited values.
        super.replaceItem(model, oldModel);
        oldModel.setName(model.getName());
        oldModel.setArtist(model.getArtist());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when there is no filter, and restoreState then gets null back.
        if (filterModel != null) {
            outState.putParcelable("ob_model", filterModel);
        }
    }

}
