/*
 * Binds TrackModel rows of item_track_play and reports user actions outward: taps go through
 * BaseRecyclerAdapter's item click listener, the menu button and the drag and swipe results go
 * through OnTrackListener, and drag starts go to OnStartDragListener with the row's holder.
 * onItemMove and onItemDismiss, the ItemTouchCallback.ItemTouchAdapter methods, change this
 * adapter's own list first and then tell the listener. The owner must apply the same move or
 * removal to the playback queue.
 */
package com.ralbenor.smartmusicplayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.model.TrackModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.ItemTouchCallback;
import unnamed.OnStartDragListener;
import unnamed.PlaybackManager;

/**
 * Rows of the play queue. A tap plays the row, its handle drags it to another place and a
 * sideways swipe takes it out of the queue. The current track is shown in the accent colour.
 */
public class TrackListPlayAdapter extends BaseRecyclerAdapter<TrackModel> implements ItemTouchCallback.ItemTouchAdapter {

    /**
     * Optional, like startDragListener; every use checks for null.
     */
    private OnTrackListener trackListener;
    private OnStartDragListener startDragListener;

    public TrackListPlayAdapter(Context context, ArrayList<TrackModel> items) {
        super(context, items);
    }

    public void setOnTrackListener(OnTrackListener listener) {
        this.trackListener = listener;
    }

    public void setOnStartDragListener(OnStartDragListener listener) {
        this.startDragListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new TrackPlayHolder(inflater.inflate(R.layout.item_track_play, parent, false));
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder mHolder, int position) {
        final TrackModel trackModel = items.get(position);
        final TrackPlayHolder holder = (TrackPlayHolder) mHolder;

        holder.mTvName.setText(trackModel.getName());
        String artist = trackModel.getArtist();
        // A missing or empty artist, or the literal "<unknown>", shows the localized
        // unknown-artist text.
        if (!TextUtils.isEmpty(artist) && !artist.equalsIgnoreCase("<unknown>"))
            holder.mTvSubName.setText(artist);
        else
            holder.mTvSubName.setText(R.string.title_unknown_artist);
        // Compared with equals against the manager's current model on each bind, so the highlight
        // moves only when the rows are rebound.
        boolean current = trackModel.equals(PlaybackManager.getInstance().getCurrentModel());
        holder.mTvName.setTextColor(context.getResources().getColor(current ? R.color.seek_bar_color : R.color.main_color_text));

        holder.mLayoutRoot.setOnClickListener(view -> {
            if (itemClickListener != null) itemClickListener.onItemClick(trackModel);
        });
        holder.mBtnMenu.setOnClickListener(view -> {
            if (trackListener != null) trackListener.onMenuClick(view, trackModel);
        });
        // Touching the handle starts the drag at once, without a long press.
        holder.mBtnDrag.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && startDragListener != null) {
                startDragListener.onStartDrag(holder);
            }
            // false leaves the event unconsumed, so the button's normal touch handling still runs.
            return false;
        });
    }

    /**
     * Takes the row out and puts it in at the new place, as PlaybackManager.move does.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Negative positions (RecyclerView.NO_POSITION is -1) and moves onto the same place are
        // ignored.
        if (fromPosition < 0 || toPosition < 0 || fromPosition == toPosition) {
            return;
        }
        // Example: with [A,B,C,D], a move from 0 to 2 removes A, giving [B,C,D], then inserts it
        // at 2, giving [B,C,A,D].
        items.add(toPosition, items.remove(fromPosition));
        // notifyItemMoved rather than a full refresh, so only the two places change while the drag
        // goes on.
        notifyItemMoved(fromPosition, toPosition);
        // The listener gets the same from/to pair and must apply the same remove-then-insert rule
        // to stay in step.
        if (trackListener != null) trackListener.onItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        if (position < 0) {
            return;
        }
        // Removed before the listener is called; position in onItemDismissed refers to the list as
        // it was before the removal.
        TrackModel trackModel = items.remove(position);
        notifyItemRemoved(position);
        if (trackListener != null) trackListener.onItemDismissed(trackModel, position);
    }

    public interface OnTrackListener {
        void onMenuClick(View view, TrackModel item);

        void onItemMoved(int from, int to);

        /**
         * The row was swiped out of the list; position is where it was.
         */
        void onItemDismissed(TrackModel trackModel, int position);
    }

    public class TrackPlayHolder extends BaseRecyclerAdapter<TrackModel>.BaseHolder {

        AppCompatTextView mTvName;
        AppCompatTextView mTvSubName;
        AppCompatTextView mBtnDrag;
        AppCompatTextView mBtnMenu;
        View mLayoutRoot;

        TrackPlayHolder(View view) {
            super(view);
            mTvName = view.findViewById(R.id.tv_name);
            mTvSubName = view.findViewById(R.id.tv_sub_name);
            mBtnDrag = view.findViewById(R.id.btn_drag);
            mBtnMenu = view.findViewById(R.id.btn_menu);
            mLayoutRoot = view.findViewById(R.id.layout_root);
        }
    }
}
