/*
 * Shows tracks in a list that may have a header, and can act as a SectionIndexer for a fast-scroll
 * index. Each row shows the name, the artist (with a fallback), artwork through Glide, a favourite
 * toggle and a menu button. Menu and favourite events go to the TrackActionListener set through
 * setListener. A tap on the row goes to the base adapter's item click listener. When a
 * SectionModel is given, the section methods read header titles and positions from it, and each
 * row leaves end margin for the index bar.
 */
package com.ralbenor.smartmusicplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.model.SectionModel;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.imageloader.GlideImageLoader;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;

public class TrackAdapter extends BaseRecyclerAdapter<TrackModel> implements SectionIndexer {

    /**
     * Null means the list has no sections: getSections returns an empty array,
     * getPositionForSection returns 0 and rows keep their normal margins.
     */
    private final SectionModel sectionModel;
    private final int thumbSize;
    private TrackActionListener listener;

    /**
     * Builds an adapter without sections.
     */
    public TrackAdapter(Context context, ArrayList<TrackModel> listItems, View headerView) {
        this(context, listItems, null, headerView);
    }

    public TrackAdapter(Context mContext, ArrayList<TrackModel> mListItems, SectionModel sectionModel, View headerView) {
        super(mContext, mListItems, headerView);
        this.sectionModel = sectionModel;
        // The small-image size doubles as the width of end margin left for the section index bar.
        thumbSize = mContext.getResources().getDimensionPixelOffset(R.dimen.size_img_small);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_track, parent, false);
        return new TrackHolder(view);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder mHolder, int position) {
        final TrackModel trackModel = items.get(position);
        TrackHolder holder = (TrackHolder) mHolder;

        holder.mTvName.setText(trackModel.getName());
        String artist = trackModel.getArtist();
        // An empty artist, or the placeholder "<unknown>" in any letter case, is shown as the
        // localized unknown-artist title.
        if (!TextUtils.isEmpty(artist) && !artist.equalsIgnoreCase("<unknown>"))
            holder.mTvSubName.setText(artist);
        else
            holder.mTvSubName.setText(R.string.title_unknown_artist);

        // Tracks with a content URI load their artwork with a default placeholder. Without one,
        // the model's own default image resource is shown.
        Uri uriArt = trackModel.getUriArtWork();
        if (uriArt != null)
            GlideImageLoader.displayImage(context, holder.mImgView, uriArt, R.drawable.ic_rect_music_default);
        else
            GlideImageLoader.displayImage(context, holder.mImgView, trackModel.getResImgDefault());

        holder.mImgMenu.setOnClickListener(view -> {
            if (listener != null)
                listener.onMenuClick(view, trackModel);
        });

        // The toggle state comes from the model on every bind. The listener is then replaced, so
        // events report the track now in this row.
        holder.mBtnFav.setLiked(trackModel.isFavorite());
        holder.mBtnFav.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                if (listener != null)
                    listener.onFavouriteChanged(trackModel, true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                if (listener != null)
                    listener.onFavouriteChanged(trackModel, false);
            }
        });

        // Menu, favourite and row taps each check their listener for null, so all of them are
        // optional.
        holder.mLayoutRoot.setOnClickListener(view -> {
            if (itemClickListener != null) itemClickListener.onItemClick(trackModel);
        });
    }

    /**
     * Maps a section index to its list position. For example, with header positions [0, 12, 30],
     * index 1 gives 12 and index 3 gives 0, as does any call with no section data.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        ArrayList<Integer> arrHeader = sectionModel != null ? sectionModel.getSectionHeaderPos() : null;
        if (arrHeader != null && arrHeader.size() > 0 && sectionIndex < arrHeader.size())
            return arrHeader.get(sectionIndex);
        return 0;
    }

    /**
     * Positions are not mapped back to sections, so every position reports section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public String[] getSections() {
        return sectionModel != null ? sectionModel.getSectionHeader() : new String[0];
    }

    /**
     * The listener is read at click time rather than at bind time, so rows bound earlier also use
     * a listener set later.
     */
    public void setListener(TrackActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the per-row menu button and favourite toggle.
     */
    public interface TrackActionListener {
        void onMenuClick(View view, TrackModel trackModel);

        void onFavouriteChanged(TrackModel trackModel, boolean isChecked);
    }

    public class TrackHolder extends BaseRecyclerAdapter<TrackModel>.BaseHolder {

        @BindView(R.id.tv_name)
        public AppCompatTextView mTvName;
        @BindView(R.id.tv_sub_name)
        public AppCompatTextView mTvSubName;
        @BindView(R.id.img_view)
        public AppCompatImageView mImgView;
        @BindView(R.id.btn_menu)
        public AppCompatTextView mImgMenu;
        @BindView(R.id.btn_favourite)
        public LikeButton mBtnFav;
        @BindView(R.id.layout_root)
        public View mLayoutRoot;
        @BindView(R.id.layout_menu)
        public View mLayoutMenu;
        @BindView(R.id.divider)
        public View mDivider;

        /**
         * The holder's views must already be bound here, because the margins below change
         * mLayoutMenu and mDivider.
         */
        TrackHolder(View view) {
            super(view);

            // leave room at the end for the section index bar
            boolean isSection = sectionModel != null;
            if (isSection) {
                // The casts need both views to sit directly inside a RelativeLayout in item_track.
                // Otherwise creating the holder throws ClassCastException.
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mLayoutMenu.getLayoutParams();
                lParams.setMarginEnd(thumbSize);
                mLayoutMenu.setLayoutParams(lParams);

                lParams = (RelativeLayout.LayoutParams) mDivider.getLayoutParams();
                lParams.setMarginEnd(thumbSize);
                mDivider.setLayoutParams(lParams);
            }
        }

        /**
         * The base right-to-left setup runs first, and then name and artist are moved to the end
         * edge.
         */
        @Override
        public void setupRtl() {
            super.setupRtl();
            mTvName.setGravity(Gravity.END);
            mTvSubName.setGravity(Gravity.END);
        }
    }
}
