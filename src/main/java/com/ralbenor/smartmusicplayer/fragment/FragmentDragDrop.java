/*
 * Hosts a two-page pager: a draggable home page built from config 15, and an auto-loading list
 * page built from config 16 with no fast scroller or index bar. As the player callback, it
 * forwards playback events to the home page; the list page is only told to refresh when loading
 * changes. Queue edits update PlaybackManager first, and then the home page mirrors them at the
 * same positions. The current page is saved under "top_index" and read back into initialPage,
 * which setupViewPager uses to pick the first page shown. Pressing back on the list page returns
 * to home instead of leaving.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.SmartMainActivity;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragment;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragmentConfigModel;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragmentAdapter;
import com.ralbenor.smartmusicplayer.ypylibs.model.AbstractModel;
import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;
import com.ralbenor.smartmusicplayer.ypylibs.view.YPYViewPager;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.OptionsDialog;
import unnamed.OptionsMenuBuilder;
import unnamed.PlaybackManager;
import unnamed.PlayerCallback;

public class FragmentDragDrop extends YPYFragment implements PlayerCallback, AppConstants {

    /**
     * Holds the open options sheet, or null when none is open. It is cleared on cancel and in
     * onDestroy.
     */
    private OptionsDialog optionsDialog;
    /**
     * Insertion order sets the page indices: home is 0 and list is 1. onDestroy clears it and sets
     * it to null, which is why later calls check for null.
     */
    private ArrayList<YPYFragment> fragments = new ArrayList<>();
    protected SmartMainActivity activity;
    /**
     * -1 means nothing was saved, so setupViewPager selects home.
     */
    private int initialPage = -1;
    private FragmentDragDropHome homeFragment;
    private FragmentDragDropList listFragment;
    /**
     * Bound from the layout through Butter Knife's BindView.
     */
    @BindView(R.id.view_pager)
    YPYViewPager mViewPager;

    @Override
    public View createLayout(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_drag_drop_detail, container, false);
    }

    @Override
    public void setupViews() {
        // The host activity must be a SmartMainActivity, or this cast throws.
        activity = (SmartMainActivity) getActivity();
        // Swallow touches so they do not reach the views behind this layer
        rootView.findViewById(R.id.img_bg_drag_drop).setOnTouchListener((v, event) -> {
            return true;
        });
        setupViewPager();
    }

    /**
     * Both children are created through the child fragment manager's factory and get their
     * arguments before they are added. Setting the offscreen limit to the page count (2) keeps
     * both pages alive while the user swipes.
     */
    private void setupViewPager() {
        Bundle homeArgs = new Bundle();
        YPYFragmentConfigModel homeConfig = YPYFragmentConfigModel.Builder.create(15).build();
        homeArgs.putParcelable("configure_model", homeConfig);
        homeFragment = (FragmentDragDropHome) getChildFragmentManager().getFragmentFactory().instantiate(activity.getClassLoader(), FragmentDragDropHome.class.getName());
        homeFragment.setArguments(homeArgs);
        fragments.add(homeFragment);
        homeFragment.setDragEnabled(true);

        Bundle listArgs = new Bundle();
        YPYFragmentConfigModel.Builder listBuilder = YPYFragmentConfigModel.Builder.createAutoLoad(16);
        listBuilder.setShowedFastScroller(false);
        listBuilder.setShowedIndexBar(false);
        listArgs.putParcelable("configure_model", listBuilder.build());
        listFragment = (FragmentDragDropList) getChildFragmentManager().getFragmentFactory().instantiate(activity.getClassLoader(), FragmentDragDropList.class.getName());
        listFragment.setArguments(listArgs);
        fragments.add(listFragment);

        YPYFragmentAdapter adapter = new YPYFragmentAdapter(getChildFragmentManager(), fragments, mViewPager);
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A failing child onSelectedInTab is caught so that page changes are not interrupted.
                try {
                    fragments.get(position).onSelectedInTab();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }

        });

        // A restored index is used as it is; otherwise the pager opens on the home page.
        if (initialPage >= 0) {
            mViewPager.setCurrentItem(initialPage);
        } else {
            mViewPager.setCurrentItem(fragments.indexOf(homeFragment));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only on the list page, by switching to home. On any other page, or if
        // an exception is thrown, the base handling runs.
        try {
            int page = mViewPager != null ? mViewPager.getCurrentItem() : -1;
            if (fragments != null && fragments.size() > 0 && page == fragments.indexOf(listFragment)) {
                mViewPager.setCurrentItem(fragments.indexOf(homeFragment));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onBackPressed();
    }

    @Override
    public void setupRtl() {
        // Each page adjusts its own right-to-left layout; a page that has not been created is
        // skipped.
        if (homeFragment != null)
            homeFragment.setupRtl();
        if (listFragment != null)
            listFragment.setupRtl();
    }

    /**
     * Switches the pager to the list page; it does nothing before setup or after onDestroy.
     */
    void selectListPage() {
        if (mViewPager != null && listFragment != null && fragments != null)
            mViewPager.setCurrentItem(fragments.indexOf(listFragment));
    }

    public void resetHome() {
        if (homeFragment != null) {
            // Passes the reset on to the home page's pager sizing.
            homeFragment.updateViewPagerSize(true);
        }
    }


    @Override
    public void onDestroy() {
        // The dialog is dismissed first, and then the page list is dropped.
        dismissOptionsDialog();
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page index so that restoreState can reopen the same page.
        if (mViewPager != null && mViewPager.getCurrentItem() >= 0)
            outState.putInt("top_index", mViewPager.getCurrentItem());
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            initialPage = savedInstanceState.getInt("top_index", -1);
        }
    }

    /**
     * Synchronized on this fragment, so a move and a removal cannot interleave. Both the playback
     * queue and the home list apply the same indices, for example move(2, 5).
     */
    synchronized void moveItem(int fromPosition, int toPosition) {
        PlaybackManager.getInstance().move(fromPosition, toPosition);
        if (homeFragment != null) {
            homeFragment.moveItem(fromPosition, toPosition);
        }
    }

    synchronized void removeTrack(TrackModel trackModel, int position) {
        // Whether the track is current is checked before the removal, because removing it can
        // change PlaybackManager's current model.
        AbstractModel currentModel = PlaybackManager.getInstance().getCurrentModel();
        boolean isActive = currentModel != null && currentModel.equals(trackModel);
        PlaybackManager.getInstance().remove(position);
        if (homeFragment != null) {
            homeFragment.removeItem(position);
        }
        // When the removed track was the current one, the service gets PLAY if the manager still
        // reports playing, and STOP otherwise.
        if (isActive) {
            activity.startMusicService(PlaybackManager.getInstance().isPlaying() ? ".action.ACTION_PLAY" : ".action.ACTION_STOP", 0);
        }
    }

    /**
     * Leaves list edit mode. The list reloads through onSelectedInTab only while it is the visible
     * page.
     */
    public void refreshList() {
        try {
            if (listFragment != null) {
                listFragment.setListEditMode(false);
                if (mViewPager.getCurrentItem() == fragments.indexOf(listFragment)) {
                    listFragment.onSelectedInTab();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSleepTimerUpdated(long timeLeft) {
        // Only the home page shows the sleep timer.
        if (homeFragment != null)
            homeFragment.onSleepTimerUpdated(timeLeft);
    }

    /**
     * Only the home page shows the playback position.
     */
    @Override
    public void onPositionUpdated(long position) {
        if (homeFragment != null)
            homeFragment.onPositionUpdated(position);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        if (homeFragment != null)
            homeFragment.onLoadingChanged(loading);
        // The list page also gets a chance to load if it is still empty.
        if (listFragment != null)
            listFragment.refreshIfEmpty();
    }

    /**
     * Builds a bottom-sheet menu whose item ids are negative constants, and the click listener
     * maps each id back to its action. Artist and album entries appear only for positive artist
     * and album ids.
     */
    void showTrackOptions(TrackModel model) {
        OptionsMenuBuilder builder = new OptionsMenuBuilder(activity, R.style.AppTheme_BottomSheetDialog);
        builder.setMode(0);
        builder.setBackgroundColor(getResources().getColor(R.color.dialog_bg_color));
        builder.setItemTextColor(getResources().getColor(R.color.dialog_color_text));
        builder.setDividerBackground(R.drawable.dialog_divider);
        builder.setExpandOnStart(true);
        builder.setAccentColor(getResources().getColor(R.color.dialog_color_accent));
        builder.setItemClickListener(item -> {
            switch (item.getItemId()) {
                case -5: {
                    activity.openArtistOrAlbum(model, -5);
                    break;
                }
                case -6: {
                    activity.openArtistOrAlbum(model, -6);
                    break;
                }
                case -12: {
                    activity.setRingtoneOrNotification(RingtoneManager.TYPE_RINGTONE, model);
                    break;
                }
                case -13: {
                    activity.setRingtoneOrNotification(RingtoneManager.TYPE_NOTIFICATION, model);
                    break;
                }
                case -11: {
                    activity.showTrackInfo(model);
                    break;
                }
                case -3: {
                    activity.shareTrack(model);
                    break;
                }
            }
        });
        builder.addTitleItem(R.string.title_options);
        builder.addDividerItem();
        if (model.getArtistId() > 0) {
            builder.addItem(-5, R.string.title_go_to_artist, activity.loadDrawable(R.drawable.ic_menu_artist_24dp));
        }
        if (model.getAlbumId() > 0) {
            builder.addItem(-6, R.string.title_go_to_album, activity.loadDrawable(R.drawable.ic_menu_album_24dp));
        }
        // Ringtone, notification, info and share are offered only for ids above 0 (not online).
        if (model.getId() > 0) {
            builder.addItem(-12, R.string.title_set_as_ringtone, activity.loadDrawable(R.drawable.ic_menu_ringtone_24dp));
            builder.addItem(-13, R.string.title_set_as_notification, activity.loadDrawable(R.drawable.ic_menu_notification_24dp));
            builder.addItem(-11, R.string.title_song_info, activity.loadDrawable(R.drawable.ic_menu_info_24dp));
            builder.addItem(-3, R.string.title_share, activity.loadDrawable(R.drawable.ic_menu_share_24dp));
        }
        optionsDialog = builder.createDialog();
        // Cancelling clears the stored reference through the same dismiss path.
        optionsDialog.setOnCancelListener(dialog -> {
            dismissOptionsDialog();
        });
        optionsDialog.show();
    }

    private void dismissOptionsDialog() {
        // Exceptions from dismiss are caught. The reference is cleared only after dismiss returns.
        try {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
                optionsDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both pages follow a track's new favourite flag: home updates its heart and the list its
     * row.
     */
    public void updateFavoriteState(long trackId, boolean isFavorite) {
        if (homeFragment != null)
            homeFragment.updateFavoriteState(trackId, isFavorite);
        if (listFragment != null)
            listFragment.updateFavoriteState(trackId, isFavorite);
    }

    void playTrack(YPYMusicModel model) {
        AbstractModel currentModel = PlaybackManager.getInstance().getCurrentModel();
        boolean isActive = currentModel != null && currentModel.equals(model);
        // Nothing happens if the model is already current, or once playback has stopped (no
        // current track; a page selected just before the stop must not start it again). PLAY is
        // sent only when setCurrentTrack returns true.
        if (currentModel != null && !isActive && PlaybackManager.getInstance().setCurrentTrack(model)) {
            activity.startMusicService(".action.ACTION_PLAY", 0);
        }
    }

    @Override
    public void onPlaylistChanged() {
        try {
            // Nothing happens before the pager is set up or after onDestroy.
            boolean ok = mViewPager != null && fragments != null && fragments.size() > 0;
            if (ok) {
                if (homeFragment != null) {
                    homeFragment.onPlaylistChanged();
                    // Home is selected before refreshList runs, so refreshList only leaves edit
                    // mode unless there is no home page.
                    mViewPager.setCurrentItem(fragments.indexOf(homeFragment));
                }
                refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // Only the home page reflects the play or pause state.
        if (homeFragment != null)
            homeFragment.onPlayStateChanged(playing);
    }

    @Override
    public void onTrackChanged(YPYMusicModel model) {
        // Only the home page is told about a track change.
        if (homeFragment != null)
            homeFragment.onTrackChanged(model);
    }


}
