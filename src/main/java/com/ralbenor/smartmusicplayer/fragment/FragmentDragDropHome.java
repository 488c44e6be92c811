/*
 * Runs the now-playing page of a drag-down player. It shows the current track's title, artist,
 * seek position, loading state and sleep timer, plus a pager of tracks the user can swipe through.
 * PlaybackManager reports state through the PlayerCallback methods, which do nothing until
 * setupViews sets activity; setupViews also replays the manager's current state once. onClick
 * sends action strings to the music service through the activity, or flips the shuffle and repeat
 * values kept in PrefsHelper. onPlaylistChanged hands a clone of the manager's list to the pager;
 * swiping to a page asks the parent FragmentDragDrop to play that track after a short delay.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.SmartMainActivity;
import com.ralbenor.smartmusicplayer.adapter.TrackPagerAdapter;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragment;
import com.ralbenor.smartmusicplayer.ypylibs.model.AbstractModel;
import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;
import com.ralbenor.smartmusicplayer.ypylibs.view.YPYViewPager;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.musik.widget.EqualizerView;
import com.musik.widget.FloatMusicButton;
import com.wang.avi.AVLoadingIndicatorView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppConstants;
import unnamed.PlaybackManager;
import unnamed.PlayerCallback;
import unnamed.PrefsHelper;
import unnamed.StringHelper;

public class FragmentDragDropHome extends YPYFragment implements PlayerCallback, AppConstants, View.OnClickListener {
    @BindView(R.id.layout_img)
    RelativeLayout mLayoutImg;
    @BindView(R.id.tv_current_time)
    AppCompatTextView mTvCurrentTime;
    @BindView(R.id.layout_cut_ringtone)
    MaterialRippleLayout mLayoutCutRingtone;
    @BindView(R.id.tv_duration)
    AppCompatTextView mTvDuration;
    @BindView(R.id.seekBar1)
    IndicatorSeekBar mSeekBar;
    @BindView(R.id.view_pager_playing)
    YPYViewPager mViewPager;
    @BindView(R.id.equalizer)
    EqualizerView mEqualizerView;
    @BindView(R.id.tv_drag_song)
    AppCompatTextView mTvDragSong;
    @BindView(R.id.tv_drag_singer)
    AppCompatTextView mTvDragSinger;
    @BindView(R.id.tv_sleep_timer)
    AppCompatTextView mTvSleepTimer;
    @BindView(R.id.btn_repeat)
    AppCompatImageView mBtnRepeat;
    @BindView(R.id.fb_play)
    FloatMusicButton mBtnPlay;
    @BindView(R.id.btn_shuffle)
    AppCompatImageView mBtnShuffle;
    @BindView(R.id.btn_favourite)
    LikeButton mBtnFavorite;
    @BindView(R.id.layout_control_bt)
    View mLayoutBottomControl;
    @BindView(R.id.play_progressBar1)
    AVLoadingIndicatorView mProcessBar;
    protected SmartMainActivity activity;
    private TrackPagerAdapter adapter;
    /**
     * Smallest side of the image area in pixels, from the last successful measurement. 0 means not
     * measured yet, which lets updateViewPagerSize measure even without reset.
     */
    private int viewSize;
    /**
     * Set in onDestroy so that any later updateViewPagerSize call returns at once.
     */
    private boolean destroyed;
    /**
     * Holds the delayed play request posted by page swipes. It is bound to the looper of the
     * thread that creates the fragment, and it is emptied on playlist change and on destroy.
     */
    private Handler handler = new Handler();
    /**
     * Remembers the last setDragEnabled value so setupViews can apply it once the pager is bound.
     */
    private boolean dragEnabled = true;
    /**
     * Shallow clone of the manager's playlist, and the same list handed to the adapter. removeItem
     * and moveItem reorder it without touching the manager's list.
     */
    private ArrayList<? extends YPYMusicModel> playlist;

    /**
     * Maps the stored repeat type to an icon and tint. 0 gives the repeat-all icon in the
     * secondary text color, 1 the repeat-one icon and 2 the repeat-all icon, both in the seek bar
     * color. Any other value leaves the button as it was.
     */
    @SuppressLint("RestrictedApi")
    private void updateRepeatIcon(int repeatType) {
        if (repeatType == 0) {
            ColorStateList colorStateList = AppCompatResources.getColorStateList(activity, R.color.play_color_secondary_text);
            mBtnRepeat.setImageResource(R.drawable.ic_repeat_all_36dp);
            mBtnRepeat.setSupportImageTintList(colorStateList);
        } else if (repeatType == 1) {
            ColorStateList colorStateList = AppCompatResources.getColorStateList(activity, R.color.seek_bar_color);
            mBtnRepeat.setImageResource(R.drawable.ic_repeat_one_36dp);
            mBtnRepeat.setSupportImageTintList(colorStateList);
        } else if (repeatType == 2) {
            ColorStateList colorStateList = AppCompatResources.getColorStateList(activity, R.color.seek_bar_color);
            mBtnRepeat.setImageResource(R.drawable.ic_repeat_all_36dp);
            mBtnRepeat.setSupportImageTintList(colorStateList);
        }
    }

    /**
     * Only the tint changes: the seek bar color while shuffle is on, the secondary text color
     * while it is off.
     */
    @SuppressLint("RestrictedApi")
    private void updateShuffleTint(boolean shuffle) {
        ColorStateList colorStateList = AppCompatResources.getColorStateList(activity, shuffle ? R.color.seek_bar_color : R.color.play_color_secondary_text);
        mBtnShuffle.setSupportImageTintList(colorStateList);
    }

    /**
     * Turns swiping from track to track on or off. It may come before the pager exists, which then
     * takes it in setupViews.
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (mViewPager != null) {
            mViewPager.setPagingEnabled(enabled);
        }
    }

    /**
     * Shares a lock with moveItem so the two never edit the list at the same moment. An
     * out-of-range index throws inside the try and leaves the list as it was.
     */
    synchronized void removeItem(int position) {
        try {
            if (playlist != null && playlist.size() > 0) {
                // The refresh and page reset below run only when the entry taken out was non-null.
                YPYMusicModel removed = playlist.remove(position);
                if (removed != null) {
                    if (adapter != null) {
                        adapter.refresh();
                    }
                    // The pager moves to the manager's index only if that index still fits the
                    // shortened list. For example, with 5 items and index 4, one removal leaves 4
                    // items, so index 4 is skipped.
                    int currentIndex = PlaybackManager.getInstance().getCurrentIndex();
                    if (currentIndex >= 0 && currentIndex < playlist.size()) {
                        mViewPager.setCurrentItem(currentIndex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sizes the pager to a square that fits the image area, minus the dialog margin on each side.
    void updateViewPagerSize(final boolean reset) {
        try {
            if (destroyed) {
                return;
            }
            // Once a measurement succeeds, viewSize stays non-zero, so later calls measure again
            // only when reset is true.
            if (mLayoutImg != null && mViewPager != null && (viewSize == 0 || reset)) {
                // Posted so the sizes are read after layout. Before layout they can be 0, and then
                // nothing is changed.
                mLayoutImg.post(() -> {
                    final int margin = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
                    int w = mLayoutImg.getMeasuredWidth();
                    final int h = mLayoutImg.getMeasuredHeight();
                    if (w > 0 && h > 0) {
                        // Example: an area 1080 wide and 900 tall with a margin of 24 gives
                        // viewSize 900 and a pager of 900 - 48 = 852 on each side.
                        viewSize = Math.min(w, h);
                        w = viewSize - margin * 2;
                        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                        params.width = w;
                        params.height = w;
                        mViewPager.setLayoutParams(params);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Swaps the skip icons and mirrors the seek bar.
    @Override
    public void setupRtl() {
        try {
            // Only the icons trade places. Each button keeps its id, so onClick still sends next
            // for btn_next and previous for btn_prev.
            final AppCompatImageView nextButton = rootView.findViewById(R.id.btn_next);
            nextButton.setImageResource(R.drawable.ic_skip_previous_white_36dp);
            final AppCompatImageView prevButton = rootView.findViewById(R.id.btn_prev);
            prevButton.setImageResource(R.drawable.ic_skip_next_white_36dp);
            // A scale of -1 on X mirrors the bar, so progress fills from the right.
            mSeekBar.setScaleX(-1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @OnClick
    public void onClick(View view) {
        // The current model can be null when nothing is loaded. Of the cases below, only the menu
        // case checks it before use.
        TrackModel model = (TrackModel) PlaybackManager.getInstance().getCurrentModel();
        // The cast assumes the parent fragment, when there is one, is a FragmentDragDrop.
        FragmentDragDrop parent = (FragmentDragDrop) getParentFragment();
        switch (view.getId()) {
            case R.id.btn_cut_ringtone:
                activity.cutRingtone(model);
                break;
            case R.id.btn_add_playlist:
                activity.addToPlaylist(model);
                break;
            case R.id.btn_close:
                activity.playerPanelController.collapseSheet();
                break;
            case R.id.btn_list_play:
                if (parent != null) {
                    parent.selectListPage();
                }
                break;
            case R.id.btn_menu:
                if (parent != null && model != null) {
                    parent.showTrackOptions(model);
                }
                break;
            case R.id.btn_clock:
                activity.showSleepTimerDialog();
                break;
            case R.id.fb_play:
                // Playback commands go to the music service as action strings. The int argument
                // carries the seek position for UPDATE_POS and is 0 for these actions.
                activity.startMusicService(".action.ACTION_TOGGLE_PLAYBACK", 0);
                break;
            case R.id.btn_prev:
                activity.startMusicService(".action.ACTION_PREVIOUS", 0);
                break;
            case R.id.btn_next:
                activity.startMusicService(".action.ACTION_NEXT", 0);
                break;
            case R.id.btn_shuffle:
                // Shuffle is a stored flag flipped in place, and the tint follows the new value
                // straight away.
                boolean shuffle = !PrefsHelper.getBoolean(activity, "is_Shuffle");
                PrefsHelper.putBoolean(activity, "is_Shuffle", shuffle);
                updateShuffleTint(shuffle);
                break;
            case R.id.btn_repeat:
                // Repeat cycles through 0, 1, 2 and back to 0. For example, a stored 2 becomes 3,
                // which wraps to 0 before it is saved and shown.
                int repeatType = PrefsHelper.getInt(activity, "repeat_type") + 1;
                if (repeatType > 2) {
                    repeatType = 0;
                }
                PrefsHelper.putInt(activity, "repeat_type", repeatType);
                updateRepeatIcon(repeatType);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Set first so that later sizing calls return early. The handler is then emptied to drop
        // any swipe-play request that is still pending.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (mEqualizerView != null) {
            mEqualizerView.stopBars();
            mEqualizerView.release();
        }
        super.onDestroy();
        // playlist is a clone, so clearing it leaves the manager's list untouched.
        if (playlist != null) {
            playlist.clear();
            playlist = null;
        }
    }

    @Override
    public void setupViews() {
        activity = (SmartMainActivity) getActivity();
        updateShuffleTint(PrefsHelper.getBoolean(activity, "is_Shuffle"));
        updateRepeatIcon(PrefsHelper.getInt(activity, "repeat_type"));
        mViewPager.setPagingEnabled(dragEnabled);
        // The equalizer starts with its bars stopped. onPlayStateChanged starts them while
        // playback runs.
        mEqualizerView.setAnimationDuration(3000);
        mEqualizerView.stopBars();
        mSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // A seek is sent only when the user lets go of the bar, and only if the manager
                // allows seeking. Moves made while dragging send nothing.
                if (PlaybackManager.getInstance().canSeek()) {
                    YPYMusicModel current = PlaybackManager.getInstance().getCurrentModel();
                    if (current != null) {
                        // Progress is a percentage of the duration. With progress 25 and a
                        // duration of 200000, the service is asked for position 25 * 200000 / 100
                        // = 50000.
                        int position = (int) (seekBar.getProgress() * current.getDuration() / 100.0f);
                        activity.startMusicService(".action.UPDATE_POS", position);
                    }
                }
            }
        });
        // Both events pass the button's new state with change false, so updateFavorite uses that
        // state as given.
        mBtnFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                updateFavorite(true, false);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                updateFavorite(false, false);
            }
        });
        // First sizing of the pager. The calls made later from onTrackChanged return without work
        // once viewSize is set.
        updateViewPagerSize(false);
        // Brings the view in line with playback that was already running or starting before this
        // page was built (the page is first built when the sheet shows, before the service reports).
        if (PlaybackManager.getInstance().getCurrentModel() != null) {
            onLoadingChanged(PlaybackManager.getInstance().isLoading());
            onPlayStateChanged(PlaybackManager.getInstance().isPlaying());
            // On the first pass adapter is still null, so onTrackChanged skips its page jump. The
            // following onPlaylistChanged creates the adapter and posts the jump to the current
            // index.
            onTrackChanged(PlaybackManager.getInstance().getCurrentModel());
            onPlaylistChanged();
        }

    }

    @Override
    public View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drag_drop_home, container, false);
    }

    // When change is set, the current favorite state is toggled instead of using loved.
    private void updateFavorite(boolean loved, boolean change) {
        AbstractModel model = PlaybackManager.getInstance().getCurrentModel();
        if (model != null && activity != null) {
            if (change) {
                loved = !model.isFavorite();
            }
            activity.toggleFavorite(model, 8, loved);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // activity is null until setupViews, so calls that arrive earlier are ignored.
        if (activity != null) {
            // The mode names the animation the button runs: PLAY_TO_PAUSE while playing,
            // PAUSE_TO_PLAY otherwise.
            mBtnPlay.setMode(playing ? FloatMusicButton.MusicState.PLAY_TO_PAUSE : FloatMusicButton.MusicState.PAUSE_TO_PLAY);
            if (playing) {
                mEqualizerView.animateBars();
            } else {
                mEqualizerView.stopBars();
            }
        }
    }


    @Override
    public void onTrackChanged(YPYMusicModel model) {
        try {
            if (activity != null) {
                mTvDragSong.setText(model.getName());
                String artist = model.getArtist();
                // An empty artist, or the literal "<unknown>" in any letter case, shows the
                // localized unknown-artist text.
                if (TextUtils.isEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
                    mTvDragSinger.setText(R.string.title_unknown_artist);
                } else {
                    mTvDragSinger.setText(artist);
                }
                // The cast assumes each model is a TrackModel. Online tracks hide the cut-ringtone
                // option, and local ones show it.
                boolean isOnlineMusic = ((TrackModel) model).isOnlineMusic();
                mLayoutCutRingtone.setVisibility(isOnlineMusic ? View.GONE : View.VISIBLE);
                mBtnFavorite.setLiked(model.isFavorite());
                // The page jump needs the adapter and playlist set up by onPlaylistChanged, and it
                // is skipped until they exist.
                if (adapter != null && playlist != null && playlist.size() > 0) {
                    int currentIndex = PlaybackManager.getInstance().getCurrentIndex();
                    if (currentIndex >= 0 && currentIndex < playlist.size()) {
                        mViewPager.setCurrentItem(currentIndex);
                    }
                }
                updateViewPagerSize(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        try {
            if (activity != null) {
                if (loading) {
                    // INVISIBLE keeps the controls' space, so the layout does not jump while the
                    // spinner shows.
                    mLayoutBottomControl.setVisibility(View.INVISIBLE);
                    mProcessBar.setVisibility(View.VISIBLE);
                    mProcessBar.show();
                    if (mEqualizerView.isAnimating()) {
                        mEqualizerView.stopBars();
                    }
                    // The times and the bar reset to zero so no values from the old track are
                    // left. onPositionUpdated fills them again once the position is above 0.
                    mTvCurrentTime.setText("00:00");
                    mTvDuration.setText("00:00");
                    mSeekBar.setProgress(0);
                } else {
                    // The spinner is hidden only if it is showing, so repeated calls with false do
                    // not run hide again.
                    if (mProcessBar.getVisibility() == View.VISIBLE) {
                        mProcessBar.hide();
                        mProcessBar.setVisibility(View.INVISIBLE);
                    }
                    mLayoutBottomControl.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSleepTimerUpdated(long timeLeft) {
        try {
            if (mTvSleepTimer != null) {
                // A time left of 0 or less hides the timer but keeps its space.
                if (timeLeft > 0) {
                    mTvSleepTimer.setVisibility(View.VISIBLE);
                    mTvSleepTimer.setText(StringHelper.formatDuration(timeLeft));
                } else {
                    mTvSleepTimer.setVisibility(View.INVISIBLE);
                    mTvSleepTimer.setText("00:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPositionUpdated(long position) {
        try {
            TrackModel current = (TrackModel) PlaybackManager.getInstance().getCurrentModel();
            // A position of 0 or a duration of 0 or less leaves the labels and bar as they are.
            // This keeps the 00:00 that onLoadingChanged set.
            if (current != null && position > 0 && current.getDuration() > 0) {
                mTvCurrentTime.setText(StringHelper.formatDuration(position));
                mTvDuration.setText(StringHelper.formatDuration(current.getDuration()));
                // Example: position 45000 of a 180000 duration gives 0.25 * 100 = 25 percent.
                int percent = (int) (position / (float) current.getDuration() * 100);
                mSeekBar.setProgress(percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaylistChanged() {
        try {
            // A pending swipe-play is dropped first, so a delayed request cannot play a track
            // picked from the old list.
            handler.removeCallbacksAndMessages(null);
            ArrayList<YPYMusicModel> list = PlaybackManager.getInstance().getPlaylist();
            if (list != null) {
                int pos = PlaybackManager.getInstance().getCurrentIndex();
                // Pages are positioned with the manager's current index. A negative index leaves
                // the page alone in setPlaylist.
                setPlaylist((ArrayList<? extends YPYMusicModel>) list.clone(), pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPlaylist(ArrayList<? extends YPYMusicModel> list, int pos) {
        if (activity != null && mViewPager != null) {
            // The adapter is created once and reused through setData afterwards. The page listener
            // is added with it, once.
            boolean firstSetup = adapter == null;
            if (adapter == null) {
                adapter = new TrackPagerAdapter(activity, list);
                mViewPager.setAdapter(adapter);
            } else {
                adapter.setData(list);
            }
            if (firstSetup) mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixel) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // position is checked against playlist, the list last given to setPlaylist
                        // and the same object the adapter shows.
                        if (playlist != null && position >= 0 && position < playlist.size()) {
                            YPYMusicModel track = playlist.get(position);
                            // Each selection cancels the play request still pending. Flicking
                            // across several pages therefore plays only the page that stays
                            // selected for 300 ms.
                            handler.removeCallbacksAndMessages(null);
                            if (track != null) {
                                handler.postDelayed(() -> {
                                    // The parent is looked up when the delay ends, so a fragment
                                    // that has been detached by then gets null and plays nothing.
                                    FragmentDragDrop parent = (FragmentDragDrop) getParentFragment();
                                    if (parent != null) {
                                        parent.playTrack(track);
                                    }
                                }, 300);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Assigned after the adapter receives the list, so the pager and playlist refer to one
            // object. removeItem and moveItem rely on this when they edit it and refresh the
            // adapter.
            playlist = list;
            if (pos >= 0) {
                // Posted so the page change runs after the pager has taken the new data. If this
                // selects a different page, onPageSelected fires and schedules a play of that
                // page's track.
                mViewPager.post(() -> mViewPager.setCurrentItem(pos));
            }
        }
    }

    /**
     * Applies a favorite change for the track with this id to the local list through the
     * activity's cache helper. The like button is updated only when that id is the current track.
     */
    void updateFavoriteState(long id, boolean loved) {
        if (activity != null && playlist != null && playlist.size() > 0) {
            activity.cacheHelper.updateItemState(playlist, id, loved);
            AbstractModel current = PlaybackManager.getInstance().getCurrentModel();
            if (current != null && current.getId() == id && mBtnFavorite != null) {
                // Posted to the UI thread, so this method may be called from a thread other than
                // the UI thread.
                activity.runOnUiThread(() -> mBtnFavorite.setLiked(loved));
            }
        }
    }

    /**
     * Shares a lock with removeItem. An index out of range throws and is absorbed by the catch.
     * Makes the same move as PlaybackManager.move: the item is taken out and put in at toPosition.
     */
    synchronized void moveItem(int fromPosition, int toPosition) {
        try {
            if (playlist != null && playlist.size() > 0) {
                // Rotating the closed range between the two indices by one step moves the end
                // item. For 1 to 4, [B,C,D,E] rotates left to [C,D,E,B], which puts B at 4. For 4
                // to 1 it rotates right, and E lands at 1.
                Collections.rotate(playlist.subList(Math.min(fromPosition, toPosition), Math.max(fromPosition, toPosition) + 1), fromPosition < toPosition ? -1 : 1);
                if (adapter != null) {
                    adapter.refresh();
                }
                // The page shown then follows the manager's current index, read after the local
                // move.
                int pos = PlaybackManager.getInstance().getCurrentIndex();
                mViewPager.setCurrentItem(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
