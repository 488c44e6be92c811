/*
 * Lists PlaylistModel rows in a RecyclerView, each showing a name, a song count and a menu button.
 * Binding fills the text and formats the count with the singular and plural string resources. Row
 * taps go to the base item listener, and taps on the menu button go to PlaylistMenuListener.
 */
package com.ralbenor.smartmusicplayer.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ralbenor.smartmusicplayer.R;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.PlaylistModel;
import unnamed.StringHelper;

/**
 * Adapter for playlist rows with a song count and a menu button. headerView goes to the base class.
 */
public class PlaylistAdapter extends BaseRecyclerAdapter<PlaylistModel> {

    /**
     * Receives the tapped menu view and the playlist of that row.
     */
    public interface PlaylistMenuListener {
        void onMenuClick(View menu,PlaylistModel item);
    }

    /**
     * Null until set; menu taps do nothing while it is null.
     */
    private PlaylistAdapter.PlaylistMenuListener menuListener;

    public PlaylistAdapter(Context context, ArrayList<PlaylistModel> datas, View headerView) {
        super(context, datas, headerView);
    }

    public void setOnMenuClickListener(PlaylistMenuListener listener) {
        menuListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_playlist, parent, false);
        return new PlaylistHolder(itemView);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is used directly as an index into items.
        final PlaylistModel entry = items.get(position);
        final PlaylistHolder mHolder = (PlaylistHolder) holder;

        mHolder.mTvName.setText(entry.getName());

        // StringHelper receives the count together with the singular and plural format resources
        // to build the line.
        String s = StringHelper.formatQuantity(context,entry.getSongCount(),R.string.format_number_song,R.string.format_number_songs);
        mHolder.mTvSubName.setText(s);


        // Listeners are set again on each bind, so a recycled holder reports the entry it now
        // shows.
        mHolder.mImgMenu.setOnClickListener(view -> {
            if(menuListener!=null){
                menuListener.onMenuClick(view,entry);
            }
        });

        mHolder.mLayoutRoot.setOnClickListener(v -> {
            if (itemClickListener != null)
                itemClickListener.onItemClick(entry);
        });
    }


    public class PlaylistHolder extends BaseHolder {
        @BindView(R.id.tv_name)
        public
        AppCompatTextView mTvName;

        @BindView(R.id.tv_sub_name)
        public
        AppCompatTextView mTvSubName;

        @BindView(R.id.btn_menu)
        public
        AppCompatTextView mImgMenu;

        @BindView(R.id.layout_root)
        public
        View mLayoutRoot;

        /**
         * Every field is a required binding, so the adapter uses them without null checks.
         */
        PlaylistHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setupRtl() {
            // Right-aligns both text lines for right-to-left layouts.
            super.setupRtl();
            mTvName.setGravity(Gravity.END);
            mTvSubName.setGravity(Gravity.END);
        }
    }
}
