/*
 * Connects a FragmentDragDropHome to its inflated layout. The constructor finds each view by id,
 * casts it to the field's type and stores it on the target. It also attaches click listeners that
 * all forward to the target's single onClick. Of the eleven click views, three also fill fields
 * (repeat, play and shuffle); the other eight are held only here so unbind can detach them. unbind
 * nulls every bound field and listener, and a second call throws.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.ypylibs.view.YPYViewPager;
import com.like.LikeButton;
import com.musik.widget.EqualizerView;
import com.musik.widget.FloatMusicButton;
import com.wang.avi.AVLoadingIndicatorView;
import com.warkiz.widget.IndicatorSeekBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentDragDropHome_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind. Null marks the bindings as already cleared.
     */
    private FragmentDragDropHome target;
    /**
     * Each click view is kept so unbind can remove the listener that was set on it.
     */
    private View repeatView;
    private View playView;
    private View shuffleView;
    private View closeView;
    private View addPlaylistView;
    private View cutRingtoneView;
    private View listPlayView;
    private View menuView;
    private View clockView;
    private View nextView;
    private View prevView;

    public FragmentDragDropHome_ViewBinding(final FragmentDragDropHome target, View source) {
        this.target = target;
        // Reused for each click view in turn before it is saved in its own field.
        View view;
        // Each required lookup fails if no view has that id. The description string names the
        // field or method for that error.
        target.mLayoutImg = Utils.findRequiredViewAsType(source, R.id.layout_img, "field 'mLayoutImg'", RelativeLayout.class);
        target.mTvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'mTvCurrentTime'", AppCompatTextView.class);
        target.mLayoutCutRingtone = Utils.findRequiredViewAsType(source, R.id.layout_cut_ringtone, "field 'mLayoutCutRingtone'", MaterialRippleLayout.class);
        target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", AppCompatTextView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar1, "field 'mSeekBar'", IndicatorSeekBar.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_playing, "field 'mViewPager'", YPYViewPager.class);
        target.mEqualizerView = Utils.findRequiredViewAsType(source, R.id.equalizer, "field 'mEqualizerView'", EqualizerView.class);
        target.mTvDragSong = Utils.findRequiredViewAsType(source, R.id.tv_drag_song, "field 'mTvDragSong'", AppCompatTextView.class);
        target.mTvDragSinger = Utils.findRequiredViewAsType(source, R.id.tv_drag_singer, "field 'mTvDragSinger'", AppCompatTextView.class);
        target.mTvSleepTimer = Utils.findRequiredViewAsType(source, R.id.tv_sleep_timer, "field 'mTvSleepTimer'", AppCompatTextView.class);
        // A view with both a field and a click method is looked up once. It is then cast into the
        // field and given the listener.
        view = Utils.findRequiredView(source, R.id.btn_repeat, "field 'mBtnRepeat' and method 'onClick'");
        target.mBtnRepeat = Utils.castView(view, R.id.btn_repeat, "field 'mBtnRepeat'", AppCompatImageView.class);
        repeatView = view;
        // DebouncingOnClickListener lets a click through only when no other debounced click was
        // handled just before it. A quick double tap therefore reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fb_play, "field 'mBtnPlay' and method 'onClick'");
        target.mBtnPlay = Utils.castView(view, R.id.fb_play, "field 'mBtnPlay'", FloatMusicButton.class);
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_shuffle, "field 'mBtnShuffle' and method 'onClick'");
        target.mBtnShuffle = Utils.castView(view, R.id.btn_shuffle, "field 'mBtnShuffle'", AppCompatImageView.class);
        shuffleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The favorite button gets no click binding here. Its like and unlike events come through
        // the listener set in setupViews.
        target.mBtnFavorite = Utils.findRequiredViewAsType(source, R.id.btn_favourite, "field 'mBtnFavorite'", LikeButton.class);
        // The field's type is plain View, so the view is stored without a cast.
        target.mLayoutBottomControl = Utils.findRequiredView(source, R.id.layout_control_bt, "field 'mLayoutBottomControl'");
        target.mProcessBar = Utils.findRequiredViewAsType(source, R.id.play_progressBar1, "field 'mProcessBar'", AVLoadingIndicatorView.class);
        // These views serve only clicks, so they are found without any field on the target.
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_add_playlist, "method 'onClick'");
        addPlaylistView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // onClick tells these buttons apart by view id, so each listener can forward the same
        // call.
        view = Utils.findRequiredView(source, R.id.btn_cut_ringtone, "method 'onClick'");
        cutRingtoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_list_play, "method 'onClick'");
        listPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_menu, "method 'onClick'");
        menuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_clock, "method 'onClick'");
        clockView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_prev, "method 'onClick'");
        prevView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        FragmentDragDropHome target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so the guard above trips on any later call.
        this.target = null;
        // Nulling the fields drops the fragment's links to the old view tree. Fragment checks such
        // as mViewPager != null in setDragEnabled then see the views as gone.
        target.mLayoutImg = null;
        target.mTvCurrentTime = null;
        target.mLayoutCutRingtone = null;
        target.mTvDuration = null;
        target.mSeekBar = null;
        target.mViewPager = null;
        target.mEqualizerView = null;
        target.mTvDragSong = null;
        target.mTvDragSinger = null;
        target.mTvSleepTimer = null;
        target.mBtnRepeat = null;
        target.mBtnPlay = null;
        target.mBtnShuffle = null;
        target.mBtnFavorite = null;
        target.mLayoutBottomControl = null;
        target.mProcessBar = null;
        // Listeners are removed before the references are dropped, so the old views no longer call
        // into the fragment.
        repeatView.setOnClickListener(null);
        repeatView = null;
        playView.setOnClickListener(null);
        playView = null;
        shuffleView.setOnClickListener(null);
        shuffleView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        addPlaylistView.setOnClickListener(null);
        addPlaylistView = null;
        cutRingtoneView.setOnClickListener(null);
        cutRingtoneView = null;
        listPlayView.setOnClickListener(null);
        listPlayView = null;
        menuView.setOnClickListener(null);
        menuView = null;
        clockView.setOnClickListener(null);
        clockView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        prevView.setOnClickListener(null);
        prevView = null;
    }
}
